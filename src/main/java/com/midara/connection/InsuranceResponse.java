/*
 * An Insurance answer, parsed from one "true" or "false" field.
 */
package com.midara.connection;

public record InsuranceResponse(boolean take)
{
}
