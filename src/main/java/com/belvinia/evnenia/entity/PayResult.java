package com.belvinia.evnenia.entity;

/**
 * The wallet screen's name for an Alipay answer; see AlipayResult.
 */
public class PayResult extends AlipayResult {
    public PayResult(String rawResult) {
        super(rawResult);
    }
}
