package com.garrobex.mini.lib.ui.cards;

/**
 * Build scaffold, not a stand-in: the real StaggeredCardFragment (src/main, issue 7) does not
 * compile yet, and MiniFeedParser sets its isLoadMore flag. It sits outside its package's folder
 * because the pom's exclusion of the real file would match it there too. Delete this file when
 * issue 7 takes StaggeredCardFragment out of the pom's exclusions.
 */
public class StaggeredCardFragment {
    public static boolean isLoadMore = false;
}
