/*
 * Empty serializable base type with no fields or behavior of its own.
 */
package app.model;

import java.io.Serializable;

public class BaseModel implements Serializable { ;

}
