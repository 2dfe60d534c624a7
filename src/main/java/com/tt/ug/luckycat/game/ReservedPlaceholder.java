/*
 * Empty public class with no fields or behaviour.
 */
package com.tt.ug.luckycat.game;

public class ReservedPlaceholder {}
