package com.zenlafen.guards.tools;

public class PasswordUtil {
    // 17 digits and the ISO 7064 MOD 11-2 check character.
    public static boolean isValidIdNumber(String number) {
        if (!number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight for position i is 2^(17-i) mod 11. For example, i=0 gives 131072 mod 11 =
            // 7.
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // The remainder indexes the check table, so remainder 2 maps to 'X'. A lowercase x is
        // accepted. A null number throws earlier in matches.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    // The security code is the account password.
    public static boolean isValidPasscode(String passcode) {
        return isValidPassword(passcode);
    }

    public static boolean isValidPassword(String password) {
        // The only rule is a length of at least 4. Null throws.
        return password.length() >= 4;
    }
}
