/*
 * Callback type with one method that receives a text string.
 */
package com.torvalix.a.e.listener;

public interface TextListener {
    void onText(String text);
}
