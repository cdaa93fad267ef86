package com.dalretia.pandabus.server;

import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The user accounts of the stand-in bus server, in memory: SMS codes per tel, local users (tel and
 * password), third-party users (id with its qq/sina/renren prefix) and numeric access tokens valid for
 * 30 days. Each method takes the command's fields and returns the reply payload.
 */
class Accounts {

	static final long TOKEN_MILLIS = 30L * 24 * 60 * 60 * 1000;

	static class User {
		String id, name, tel = "", password, portrait = "", email = "";
	}

	private final Clock clock;
	private final Random random = new Random();
	private final Map<String, User> users = new HashMap<>(); // by id
	private final Map<String, String> codes = new HashMap<>(); // tel -> last SMS code
	private final Map<String, String> tokenUser = new HashMap<>();
	private final Map<String, Long> tokenExpiry = new HashMap<>();
	private int nextUserId = 10001;

	Accounts(Clock clock) {
		this.clock = clock;
	}

	synchronized String lastCode(String tel) {
		return codes.get(tel);
	}

	/** GSC: makes a 6-digit code for the tel; the log stands in for the SMS gateway. */
	synchronized String sendCode(String tel) {
		if (!tel.matches("\\d+")) throw new IllegalArgumentException("bad tel " + tel);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel, code);
		System.out.println("SMS code for " + tel + ": " + code);
		return "SUCCEED";
	}

	/** UR: userName;password;tel;email;imageAddress;validateCode. */
	synchronized String register(String name, String password, String tel, String email, String portrait, String code) {
		if (tel.isEmpty() || password.isEmpty()) return "FAILED";
		if (byTel(tel) != null) return "HAD_REGISTERED";
		if (!code.equals(codes.get(tel))) return "INVALID_SECURITYCODE";
		codes.remove(tel);
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.name = name.isEmpty() ? tel : name;
		u.tel = tel;
		u.password = password;
		u.portrait = portrait;
		u.email = email;
		users.put(u.id, u);
		return localLogin(u);
	}

	/** UL: tel;password. */
	synchronized String login(String tel, String password) {
		User u = byTel(tel);
		if (u == null) return "USER_NOT_EXIST";
		if (!u.password.equals(password)) return "INVALID_USERNAME_OR_PASSWORD";
		return localLogin(u);
	}

	/** OUR: userId;userName;email;portraitUrl of a third-party user; NEW_USER the first time, logged in either way. */
	synchronized String outerLogin(String id, String name, String email, String portrait) {
		if (!id.matches("(qq|sina|renren).+")) return "FAILED";
		User u = users.get(id);
		String result = u == null ? "NEW_USER" : "SUCCEED";
		if (u == null) {
			u = new User();
			u.id = id;
			users.put(id, u);
		}
		u.name = name.isEmpty() ? (u.name == null ? id : u.name) : name;
		u.email = email.isEmpty() ? u.email : email;
		u.portrait = portrait.isEmpty() ? u.portrait : portrait;
		String token = token(u);
		// result;userId;userName;portraitUrl;reserved;accessToken;expiry;email
		return String.join(";", result, u.id, u.name, u.portrait, "", token, "" + tokenExpiry.get(token), email(u));
	}

	/** CUN: userId;userName;accessToken. */
	synchronized String rename(String id, String name, String token) {
		if (!valid(id, token)) return "NO_SESSION";
		if (name.isEmpty() || name.matches(".*[;:,].*")) return "FAILED";
		users.get(id).name = name;
		return "SUCCEED";
	}

	/** ULO: userId;accessToken. */
	synchronized String logout(String id, String token) {
		if (!valid(id, token)) return "NO_SESSION";
		tokenUser.remove(token);
		tokenExpiry.remove(token);
		return "SUCCEED";
	}

	/** CPW: userId;oldPassword;newPassword;accessToken. */
	synchronized String changePassword(String id, String oldPassword, String newPassword, String token) {
		if (!valid(id, token)) return "NO_SESSION";
		User u = users.get(id);
		if (u.password == null || newPassword.isEmpty()) return "FAILED";
		if (!u.password.equals(oldPassword)) return "WRONG_OLD_PW";
		u.password = newPassword;
		return "SUCCEED";
	}

	/** GPW: tel;newPassword;validateCode. */
	synchronized String resetPassword(String tel, String newPassword, String code) {
		User u = byTel(tel);
		if (u == null) return "USER_NOT_EXIST";
		if (!code.equals(codes.get(tel))) return "INVALID_SECURITYCODE";
		if (newPassword.isEmpty()) return "FAILED";
		codes.remove(tel);
		u.password = newPassword;
		return "SUCCEED";
	}

	private User byTel(String tel) {
		return users.values().stream().filter(u -> tel.equals(u.tel)).findFirst().orElse(null);
	}

	/** SUCCEED;userId;userName;tel;portraitUrl;reserved;accessToken;expiry;email with a new token. */
	private String localLogin(User u) {
		String token = token(u);
		return String.join(";", "SUCCEED", u.id, u.name, u.tel, u.portrait, "", token, "" + tokenExpiry.get(token), email(u));
	}

	private String token(User u) {
		String token = String.valueOf(100000000000L + random.nextLong(900000000000L));
		tokenUser.put(token, u.id);
		tokenExpiry.put(token, clock.millis() + TOKEN_MILLIS);
		return token;
	}

	private boolean valid(String id, String token) {
		return id.equals(tokenUser.get(token)) && tokenExpiry.get(token) > clock.millis();
	}

	/** The email is the reply's last field, which the client needs non-empty: "-" stands for none. */
	private static String email(User u) {
		return u.email.isEmpty() ? "-" : u.email;
	}

}
