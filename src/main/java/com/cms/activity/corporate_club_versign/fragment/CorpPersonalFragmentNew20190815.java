package com.cms.activity.corporate_club_versign.fragment;

/**
 * The corporate version's "me" tab of the main screen: the page of CorpPersonalFragmentNew.
 */
public class CorpPersonalFragmentNew20190815 extends CorpPersonalFragmentNew {

	public static CorpPersonalFragmentNew20190815 newInstance() {
		return new CorpPersonalFragmentNew20190815();
	}
}
