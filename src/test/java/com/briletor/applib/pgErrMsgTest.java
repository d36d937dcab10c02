/*
 * Checks that pgErrMsg.GetMsg turns codes 0, 18 and 24 into their texts, -1 into "Waitting", and
 * 25, which has no text, into "Unknown".
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class pgErrMsgTest {

    @Test
    public void codesMapToTheirTexts() {
        assertEquals("Success (PG_ERR_Normal)", pgErrMsg.GetMsg(0));
        assertEquals("The resouce is not exist (PG_ERR_NoExist)", pgErrMsg.GetMsg(18));
        assertEquals("No data (PG_ERR_NoData)", pgErrMsg.GetMsg(24));
        assertEquals("Waitting", pgErrMsg.GetMsg(-1));
        assertEquals("Unknown", pgErrMsg.GetMsg(25));
    }
}
