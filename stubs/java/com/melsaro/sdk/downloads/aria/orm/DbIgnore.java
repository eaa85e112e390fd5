// Stand-in for the Aria ORM's ignore annotation (shaded as downloads.aria.orm): a field marked with it
// is not kept in the database.
package com.melsaro.sdk.downloads.aria.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbIgnore {
}
