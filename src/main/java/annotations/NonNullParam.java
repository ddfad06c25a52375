package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** The parameter is never null. */
@Target(ElementType.PARAMETER)
public @interface NonNullParam {
}
