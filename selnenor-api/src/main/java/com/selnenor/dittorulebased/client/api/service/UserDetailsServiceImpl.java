/*
 * Loads a Spring Security UserDetails for a login name during authentication. UserServiceImpl
 * splits the combined username into userName and type, which are both encrypted with
 * Encryption.PUBLIC_KEY to match the stored columns before the user row is fetched. An active user
 * under the login-attempt limit gets one authority per mapped role, read through UserRoleMapping
 * and Role. The username is also stored in the thread-local that DittoPasswordEncoder.matches
 * reads afterwards on the same thread, so this method must run before the password check.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.configuration.Application;
import com.selnenor.configuration.Log;
import com.selnenor.core.Role;
import com.selnenor.core.UserRoleMapping;
import com.selnenor.dittorulebased.client.api.model.ConnectModel;
import com.selnenor.security.Encryption;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    static Logger logger = LogManager.getLogger(UserDetailsServiceImpl.class.getName());

    // last username passed to loadUserByUsername
    public static String contextUsername;

    // username being authenticated on the current thread, read by DittoPasswordEncoder
    static final ThreadLocal<String> currentUsername = new ThreadLocal<>();

    /**
     * Created directly with new rather than injected by Spring.
     */
    private UserServiceImpl userServiceImpl = new UserServiceImpl();

    @Override
    @Transactional(readOnly = true)
    public UserDetails loadUserByUsername(String username) {

        org.springframework.security.core.userdetails.User result = null;
        Connection conn = ConnectModel.getConnection();

        try {
            contextUsername = username;
            // Must be set before DittoPasswordEncoder.matches runs for this login, because matches
            // has no other source for the username.
            currentUsername.set(username);
            Map<String, String> contextMap = userServiceImpl.getContextUsernameMap(username);
            Map<String, Object> condition = new HashMap<>();
            byte[] encryptedUserName = Encryption.encrypt(contextMap.get("userName")
                    , Encryption.PUBLIC_KEY);
            byte[] encryptedType = Encryption.encrypt(contextMap.get("type")
                    , Encryption.PUBLIC_KEY);
            condition.put("userName", encryptedUserName);
            condition.put("type", encryptedType);

            com.selnenor.core.User user = com.selnenor.core.User.selectUserByConditionWithEncryption(condition, conn);

            Map<String, String> configuration = Application.getApplicationConfiguration();
            // A missing or non-numeric MAXIMUM_ATEMPT_LOGIN throws; the exception is caught below
            // and passed on.
            Integer maximumAttemptLogin = Integer.parseInt(configuration.get("MAXIMUM_ATEMPT_LOGIN"));

            if(user == null) {
                logger.debug("User is NULL for this username " + username + ".");
                throw new UsernameNotFoundException(username);
            }
            // The status must be A and the attempt count strictly below the limit: with a limit of
            // 3, a count of 2 passes and a count of 3 is refused. A refused user, or one with an
            // empty role list, yields a null result rather than an exception.
            if((user.getStatus().equals("A")) && (user.getMaximumAttemptedLogin() < maximumAttemptLogin)) {
                List<UserRoleMapping> userRoles =
                        UserRoleMapping.selectObjectsByCondition("userId", user.getId(), conn);

                if(userRoles != null) {
                    if (userRoles.size() > 0) {
                        // A set, so two mappings to roles with the same name add only one
                        // authority.
                        Set<GrantedAuthority> grantedAuthorities = new HashSet<>();
                        for (UserRoleMapping userRole : userRoles) {
                            Role role = Role.selectObjectByCondition("id", userRole.getRoleId(), conn);
                            grantedAuthorities.add(
                                    new SimpleGrantedAuthority(role.getName())
                            );
                        }
                        // The principal keeps the full combined username, not the split userName. A
                        // directory user has no stored password: the directory checks it.
                        result = new org.springframework.security.core.userdetails.User(username, user.getPassword() == null ? "" : user.getPassword(), grantedAuthorities);
                    }
                } else {
                    logger.debug("This User with username " + username + " does not have roles.");
                }
            }
        } catch(Exception e) {
            logger.error(Log.getAllStackTraces(e));
            // UsernameNotFoundException propagates; every other failure is passed on with its
            // cause.
            if(e instanceof UsernameNotFoundException) {
                // Rebuilt with the original as its cause, so the message stays the username passed
                // in.
                throw new UsernameNotFoundException(e.getMessage(), e);
            }
            throw new InternalAuthenticationServiceException(e.getMessage(), e);
        }

        // Null when the user is inactive, over the attempt limit, or has no roles.
        return result;
    }



}
