package com.selnenor.dittorulebased.client.api.model;

public class LoginRequest {

    private String username;
    private String password;
    /**
     * I for an internal user, E for a directory user.
     */
    private String userType;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }

    /**
     * The name the user signs in under: user name and type joined by character 13, as
     * UserServiceImpl.getContextUsernameMap splits it.
     */
    public String getContextName(String username, String userType) {
        return username + (char) 13 + userType;
    }

}
