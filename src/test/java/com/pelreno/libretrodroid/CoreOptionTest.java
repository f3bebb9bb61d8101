/*
 * Checks CoreOption.fromLibretroDroidVariable on two variables. The text before the semicolon
 * becomes the name and the pipe-separated rest becomes the list of choices, trimmed of the spaces
 * around them, while the key and the current value pass through unchanged.
 */
package com.pelreno.libretrodroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** How a core's variable ("name;value1|value2") becomes the option that the core-options screen shows. */
public class CoreOptionTest {

    @Test
    public void descriptionGivesTheNameAndTheChoicesAndTheVariableKeepsKeyAndValue() {
        // The description has a space after the semicolon and one after 3000, and neither appears
        // in the expected values.
        CoreOption option = CoreOption.Companion.fromLibretroDroidVariable(
                new Variable("dosbox_pure_cycles", "max", "CPU 速度; auto|max|3000 "));
        assertEquals("CPU 速度", option.getName());
        assertEquals(Arrays.asList("auto", "max", "3000"), option.getOptionValues());
        assertEquals("dosbox_pure_cycles", option.getVariable().getKey());
        assertEquals("max", option.getVariable().getValue());

        // With no spaces, the split gives the same shape of result.
        CoreOption plain = CoreOption.Companion.fromLibretroDroidVariable(new Variable("k", "true", "鼠标输入;true|false"));
        assertEquals("鼠标输入", plain.getName());
        assertEquals(Arrays.asList("true", "false"), plain.getOptionValues());
    }
}
