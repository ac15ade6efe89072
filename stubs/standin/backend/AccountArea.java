// Stand-in for the smart-home cloud API: sign-in and the account (password and SMS login, profile,
// passwords, phone change, device activation, sign-out, closing the account) and the RSA test paths.
// Passwords other than the login one arrive RSA-encrypted with the stand-in's public key; the login
// password arrives as the MD5 hex of what the user typed (LoginFormController).
package standin.backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class AccountArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {phone, pwd (MD5 hex), loginDevice} -> LoginBean
        backend.onOpen("user/user/loginwithpwd", call -> {
            Store.User user = store.userByPhone(call.need("phone"));
            if (!passwordMatches(backend, user, call.str("pwd"))) {
                throw new ApiCall.Fail(ApiCall.Fail.ACCOUNT_PWD, "Wrong account or password");
            }
            return signIn(store, call, user, false);
        });
        // {phone, code, smsType "login", smsId, loginDevice} -> LoginBean; an unknown phone is registered
        backend.onOpen("user/user/applogin", call -> {
            String phone = call.need("phone");
            store.checkCode(phone, call.str("smsType"), call.str("smsId"), call.str("code")).used = true;
            Store.User user = store.userByPhone(phone);
            boolean newUser = user == null;
            if (newUser) {
                user = store.register(phone, null, 1);
            }
            return signIn(store, call, user, newUser);
        });
        // {platform, phoneName, phoneSerialNo, token, version} -> nothing; ends the bearer token's session
        backend.onOpen("user/user/logout", call -> {
            if (call.token != null) {
                store.tokens.remove(call.token);
            }
            return null;
        });
        // {phone, smsId (verified through sms/verify), newPwd, confirmNewPwd} -> nothing
        backend.onOpen("user/user/resetpwd", call -> {
            String phone = call.need("phone");
            Store.User user = store.userByPhone(phone);
            if (user == null) {
                throw new ApiCall.Fail(ApiCall.Fail.ACCOUNT_PWD, "This phone is not registered");
            }
            Store.Sms sms = store.sms.get(call.str("smsId"));
            if (sms == null || !sms.phone.equals(phone) || !sms.verified || sms.used
                    || (sms.type != null && !"modifyPassword".equals(sms.type))) {
                throw new ApiCall.Fail(ApiCall.Fail.SMS_NOT_VERIFIED, "Verify the SMS code first");
            }
            user.password = newPassword(backend, call.str("newPwd"), call.str("confirmNewPwd"));
            sms.used = true;
            return null;
        });
        // {} -> UserInfoBean
        backend.on("user/user/getuserinfo", call -> store.userInfo(call.user));
        // {platform, phoneName, phoneSerialNo, token, version} -> nothing; keeps the signed-in phone
        backend.on("user/user/active", call -> {
            call.user.loginDevice = call.data.deepCopy();
            return null;
        });
        // UserInfoBean fields -> nothing; a registering user moves on to progress 2
        backend.on("user/user/editbasicinfo", call -> {
            Store.User user = call.user;
            if (call.str("nickName") != null) user.nickName = call.str("nickName");
            if (call.str("avatar") != null) user.avatar = call.str("avatar");
            if (call.str("gender") != null) user.gender = call.str("gender");
            if (call.str("birthday") != null) user.birthday = call.str("birthday");
            if (call.str("province") != null) user.province = call.str("province");
            if (call.str("city") != null) user.city = call.str("city");
            if (call.str("district") != null) user.district = call.str("district");
            if (user.registrationProgress == 1) {
                user.registrationProgress = 2;
            }
            return null;
        });
        // {pwd, comfirmPwd} (RSA) -> nothing
        backend.on("user/user/setpwd", call -> {
            call.user.password = newPassword(backend, call.str("pwd"), call.str("comfirmPwd"));
            return null;
        });
        // {oldPwd, newPwd, confirmNewPwd} (RSA) -> nothing
        backend.on("user/user/updatepwd", call -> {
            if (call.user.password != null && !call.user.password.equals(backend.decrypt(call.str("oldPwd")))) {
                throw new ApiCall.Fail(ApiCall.Fail.ACCOUNT_PWD, "Wrong password");
            }
            call.user.password = newPassword(backend, call.str("newPwd"), call.str("confirmNewPwd"));
            return null;
        });
        // {pwd} (RSA) -> nothing, or an error when it is not the user's password
        backend.on("user/user/checkpwd", call -> {
            if (call.user.password == null || !call.user.password.equals(backend.decrypt(call.str("pwd")))) {
                throw new ApiCall.Fail(ApiCall.Fail.ACCOUNT_PWD, "Wrong password");
            }
            return null;
        });
        // {phone (new), code, smsType "changeMobile2", smsId, originalSmsId (verified "changeMobile1" code)} -> nothing
        backend.on("user/user/changephone", call -> {
            String phone = call.need("phone");
            Store.Sms sms = store.checkCode(phone, call.str("smsType"), call.str("smsId"), call.str("code"));
            Store.Sms original = store.sms.get(call.str("originalSmsId"));
            if (original == null || !original.verified || original.used || !original.phone.equals(call.user.phone)) {
                throw new ApiCall.Fail(ApiCall.Fail.SMS_NOT_VERIFIED, "Verify the current phone first");
            }
            Store.User other = store.userByPhone(phone);
            if (other != null && other != call.user) {
                throw new ApiCall.Fail(ApiCall.Fail.PHONE_TAKEN, "This phone is already registered");
            }
            sms.used = true;
            original.used = true;
            call.user.phone = phone;
            return null;
        });
        // {phone, code, smsType "closeAccount", smsId} -> nothing; removes the user and the houses they own
        backend.on("user/user/closeaccount", call -> {
            String phone = call.need("phone");
            if (!phone.equals(call.user.phone)) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Not the signed-in phone");
            }
            store.checkCode(phone, call.str("smsType"), call.str("smsId"), call.str("code")).used = true;
            store.removeUser(call.user);
            return null;
        });
        // {plainText} -> RSA {plainText, cipherText, publicKey}
        Backend.Route encryption = call -> {
            JsonObject o = new JsonObject();
            o.addProperty("plainText", call.need("plainText"));
            o.addProperty("cipherText", backend.encrypt(call.need("plainText")));
            o.addProperty("publicKey", backend.publicKeyBase64());
            return o;
        };
        backend.onOpen("user/test/encryption", encryption);
        backend.onOpen("user/test/pkcs1encryption", encryption);
        // {cipherText} -> RE_RSA {plainText, cipherText}
        backend.onOpen("user/test/decryption", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("plainText", backend.decrypt(call.need("cipherText")));
            o.addProperty("cipherText", call.str("cipherText"));
            return o;
        });
    }

    private static JsonObject signIn(Store store, ApiCall call, Store.User user, boolean newUser) {
        if (call.data.has("loginDevice") && call.data.get("loginDevice").isJsonObject()) {
            user.loginDevice = call.data.getAsJsonObject("loginDevice").deepCopy();
        }
        return store.loginBean(user, store.issueToken(user), newUser);
    }

    private static boolean passwordMatches(Backend backend, Store.User user, String sent) {
        if (user == null || user.password == null || sent == null) {
            return false;
        }
        if (sent.equalsIgnoreCase(md5(user.password))) {
            return true;
        }
        try {
            return user.password.equals(backend.decrypt(sent));
        } catch (ApiCall.Fail notRsa) {
            return false;
        }
    }

    private static String newPassword(Backend backend, String cipherText, String confirmCipherText) {
        String password = backend.decrypt(cipherText);
        if (password.isEmpty() || !password.equals(backend.decrypt(confirmCipherText))) {
            throw new ApiCall.Fail(ApiCall.Fail.PWD_MISMATCH, "The passwords do not match");
        }
        return password;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
