package com.star.mobile;

/**
 * Ten depth levels of one side of the book.
 */
public class SQuoteSnapShotL2 {
    private SQuoteFieldL2[] data = new SQuoteFieldL2[10];

    public SQuoteFieldL2[] getData() {
        return data;
    }

    public void setData(SQuoteFieldL2[] data) {
        this.data = data;
    }
}
