/*
 * Declares, inside a deprecated class, a field annotation carrying an int view id that is readable
 * at runtime, and a method marker annotation kept only in class files.
 */
package sg.eldaza.mobile.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Deprecated
public class AutoFindViewsAspect {
    
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AutoView {
        public int id();
    }
    
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    public @interface AutoFindViews {}

}
