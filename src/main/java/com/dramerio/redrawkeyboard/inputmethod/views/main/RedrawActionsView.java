/*
 * Empty placeholder class with no fields or behavior.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

public class RedrawActionsView
{
}
