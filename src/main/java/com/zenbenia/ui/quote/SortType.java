package com.zenbenia.ui.quote;

/**
 * Order of a list column: as it came (DEFAULT), ascending (POSITIONSEQ) or descending (REVERSEDORDER).
 */
public enum SortType {
    DEFAULT, POSITIONSEQ, REVERSEDORDER
}
