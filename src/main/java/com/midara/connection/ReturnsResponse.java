/*
 * A Returns answer: one profit figure, parsed as a double.
 */
package com.midara.connection;

public record ReturnsResponse(double profit)
{
}
