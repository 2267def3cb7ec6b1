package com.peltenia.demo.service;

/**
 * Template service held by ZOZOBusinessService next to the real ones; nothing calls into it.
 */
public class DemoService {
}
