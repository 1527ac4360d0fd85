/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.gc.gamemonitor.parent.protocol.http;

public class CreateHouseworkListProtocol {

}
