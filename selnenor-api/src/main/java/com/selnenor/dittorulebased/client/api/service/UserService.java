/*
 * Declares the lookup that maps a context username to named string fields.
 */
package com.selnenor.dittorulebased.client.api.service;

import java.util.Map;

public interface UserService {

    Map<String, String> getContextUsernameMap(String contextUsername);

}
