/*
 * Filters and orders interstitial providers by a comma-separated priority string, as
 * AdProviderComparator does for banner providers. Each name is the part of its entry before "=";
 * sort drops providers that are not named and orders the rest by their position in the list.
 */
package com.talrira.fsadsdk.advertising.Comparators;

import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders interstitial providers by where their names appear in a comma-separated priority
 * string; an earlier name sorts first.
 */
public class InterstitialProviderComparator implements Comparator<InterstitialProvider> {

	private List<String> providers = new ArrayList<String>();

	public InterstitialProviderComparator(String providers) {
		processList(providers);
	}

	private void processList(String items) {
		String[] split = items.split(",");
		for (String item : split) {
			if (item.contains("=")) {
				providers.add(item.split("=")[0]);
			} else {
				providers.add(item);
			}
		}
	}

	public List<InterstitialProvider> sort(List<InterstitialProvider> providerList) {
		final List<InterstitialProvider> returnList = new ArrayList<InterstitialProvider>();
		for (InterstitialProvider p : providerList) {
			// indexOf finds the first occurrence, so a name listed twice ranks by its earlier
			// position.
			if (providers.indexOf(p.getName()) > -1) {
				returnList.add(p);
			}
		}
		Collections.sort(returnList, this);
		return returnList;
	}

	@Override
	public int compare(InterstitialProvider adProvider, InterstitialProvider adProvider2) {
		// sort has already removed providers that are not named, so inside sort this branch is not
		// reached.
		if (providers.indexOf(adProvider.getName()) == -1 || providers.indexOf(adProvider2.getName()) == -1) {
			return -1;
		}
		int value = providers.indexOf(adProvider.getName()) - providers.indexOf(adProvider2.getName());
		if (value > 0) {
			return 1;
		} else if (value < 0) {
			return -1;
		}
		return 0;
	}
}
