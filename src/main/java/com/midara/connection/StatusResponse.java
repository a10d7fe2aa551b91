package com.midara.connection;

/**
 * An account's status (0 unpaid or expired, 100 or more administrator) and its expiry in ms.
 */
public record StatusResponse(int status, long expiry)
{
}
