package com.norvinor.library.listener;

/**
 * Formats a main or secondary text, given a file name and emuId.
 */
public interface TextFormatter {
    public String format(String text, String fileName, int emuId);
    public String formatSecondary(String secondaryText, String fileName, int emuId);
}
