// Stand-in for the ad SDK's request builder (com.prisario.adv.request.RequestBuilder, an ad
// service that can't be had): it has no ad-unit ids.
package com.prisario.adv.request;

import java.util.Collections;
import java.util.Map;

public class RequestBuilder {

	public static Map<String, AdmobIdGroup> getIdGroups() {
		return Collections.emptyMap();
	}

	public static Map<String, AdmobIdGroup> getAdmobGroupNames() {
		return Collections.emptyMap();
	}
}
