// Stand-in for the support library's @Nullable: marks a value that may be null. Written for this
// project from its callers.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
