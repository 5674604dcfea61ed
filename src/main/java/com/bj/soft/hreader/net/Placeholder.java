/*
 * Empty final class declaring no fields, constructors or methods.
 */
package com.bj.soft.hreader.net;

public final class Placeholder {
}
