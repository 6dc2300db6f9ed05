package com.altero.pugpig.net.auth;

/**
 * A failed sign-in, passed along to analytics.
 */
public class AuthError
{
}
