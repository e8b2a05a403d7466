/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.milelix.recovery;

public class DataBindingTriggerClass {

}
