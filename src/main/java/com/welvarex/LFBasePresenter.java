/*
 * An empty base presenter class that declares no fields or methods.
 */
package com.welvarex;

public class LFBasePresenter {
}
