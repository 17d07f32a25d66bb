/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.cysarix.databeans;

public class MyMomentBean {
}
