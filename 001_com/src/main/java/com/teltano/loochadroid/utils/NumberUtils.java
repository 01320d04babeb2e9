package com.teltano.loochadroid.utils;

/**
 * Another name of IdParser: numbers read from text.
 */
public class NumberUtils extends IdParser {
}
