/*
 * An empty base class with no fields or methods of its own.
 */
package com.scanlibrary.common;

public class BaseModel {
}
