// Stand-in for the FastScroll library (not served by the registry): only its section-indexer interface is used.
package com.l4digital.fastscroll;

public class FastScroller {

    public interface SectionIndexer {
        String getSectionText(int position);
    }
}
