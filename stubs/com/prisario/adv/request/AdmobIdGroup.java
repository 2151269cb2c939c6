// Stand-in for the ad SDK's ad-unit id group (com.prisario.adv.request.AdmobIdGroup, an ad service
// that can't be had).
package com.prisario.adv.request;

import java.util.ArrayList;
import java.util.List;

public class AdmobIdGroup {

	private final List<String> items = new ArrayList<>();

	public List<String> getItems() {
		return items;
	}
}
