/*
 * Tags the codec switches on to choose each value's wire type code.
 */
package app.bson;

public enum BsonType {
    BOOLEAN,
    INT32,
    INT64,
    DOUBLE,
    ARRAY,
    OBJECT,
    STRING,
    BINARY,
    DATE
}
