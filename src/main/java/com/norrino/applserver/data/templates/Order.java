/*
 * Declares a public order template class that has no fields or methods.
 */
package com.norrino.applserver.data.templates;

public class Order {
}
