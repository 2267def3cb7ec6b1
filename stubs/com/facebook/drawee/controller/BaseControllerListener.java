// Stand-in for Fresco's BaseControllerListener: the base class the callers extend for their
// ControllerListener; every caller overrides all three calls. Written for this project from its
// callers.
package com.facebook.drawee.controller;

public abstract class BaseControllerListener<INFO> implements ControllerListener<INFO> {
}
