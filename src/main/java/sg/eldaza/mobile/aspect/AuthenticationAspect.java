/*
 * Declares an interface through which an object supplies an Activity, and a method marker
 * annotation kept in class files but not readable through reflection at runtime.
 */
package sg.eldaza.mobile.aspect;

import android.app.Activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class AuthenticationAspect {
    
    public static interface RequireAuthenticationClientInterface {
        public Activity getAuthenticationClientActivity();
    }
    
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    public @interface RequireAuthenticationClient {}

}
