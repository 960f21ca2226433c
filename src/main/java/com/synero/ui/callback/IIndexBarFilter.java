/*
 * Declares one callback receiving two vertical positions and a word string.
 */
package com.synero.ui.callback;

/**
 * 字母索引条显示过滤接口
 */
public interface IIndexBarFilter {
    void filterList(float yText, int y, String word);
}
