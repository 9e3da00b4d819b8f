/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, served by no registry): makes the
 * holder of each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
	H createHolder();
}
