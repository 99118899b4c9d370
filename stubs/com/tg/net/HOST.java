// Stand-in for the maker's network library (com.tg.net, not served here): the base URLs of an API
// interface, one per environment.
package com.tg.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HOST {
    String testUrl();

    String preUrl();

    String releaseUrl();
}
