/*
 * Part of the stand-in backend server (see StandInServer): accounts, verify codes, tokens, passwords,
 * profile and file upload. Users are keyed by phone; passwords arrive as the app's MD5Utils output and
 * are stored and compared as received. The verify code that an SMS would carry is printed instead.
 */
package cn.cyvoria.stubserver;

import cn.cyvoria.stubserver.StandInServer.Fail;
import cn.cyvoria.stubserver.StandInServer.Request;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static cn.cyvoria.stubserver.StandInServer.map;

/**
 * Registers handlers on the shared StandInServer for verify codes, registration, login, logout,
 * password changes, profile edits and file upload. Issued codes and their send times live in this
 * class's maps, while accounts and tokens live in the server's maps. A code from getVerifyCode is
 * needed before resigter or forgetPasswd. checkCode consumes it, so each code works once and
 * another may be requested at once. login and autoLogin replace any earlier token. token() fails
 * with 30015 for an unknown token, 30017 once its age passes tokenSeriousMs and 30016 once it
 * passes tokenLifetimeMs.
 */
public class Accounts {
    static final int PHONE_ALREADY_REGISTERED = 20401, PHONE_NOT_EXIST = 20402, PASSWD_NOT_CORRECT = 20403,
            VERIFYCODE_NOT_CORRECT = 20405, PASSWD_NOT_CONSISTENT = 20406, VERIFY_CODE_NULL = 20410,
            PHONE_NOT_CORRECT = 20500, CODE_CANNOT_RESEND = 20606,
            TOKEN_ERROR = 30015, TOKEN_OUT_DATE = 30016, TOKEN_SERIOUS_TIMEOUT = 30017;
    static final long RESEND_MS = 120_000;

    /** A token older than this answers 30016 (the app logs in again silently), past the serious limit 30017. */
    public long tokenLifetimeMs = 7L * 24 * 3600 * 1000;
    public long tokenSeriousMs = 30L * 24 * 3600 * 1000;

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> codeTimes = new ConcurrentHashMap<>();

    Accounts(StandInServer server) {
        s = server;
        s.register("getVerifyCode", r -> {
            String phone = phone(r);
            Long last = codeTimes.get(phone);
            if (last != null && System.currentTimeMillis() - last < RESEND_MS) throw new Fail(CODE_CANNOT_RESEND, "code already sent");
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(phone, code);
            codeTimes.put(phone, System.currentTimeMillis());
            System.out.println("[stand-in SMS] verify code for " + phone + ": " + code);
            return null;
        });
        s.register("resigter", r -> {
            String phone = phone(r);
            if (s.account(phone) != null) throw new Fail(PHONE_ALREADY_REGISTERED, "phone already registered");
            checkCode(phone, r.get("verifyCode"));
            Account a = create(phone, r.need("password"), r.get("nickName"));
            Account inviter = byInviteCode(r.get("inviteCode"));
            if (inviter != null) a.invitedBy = inviter.userId;
            return login(a);
        });
        s.register("login", r -> {
            Account a = s.account(r.need("phone"));
            if (a == null) throw new Fail(PHONE_NOT_EXIST, "phone not registered");
            if (!a.pwd.equals(r.get("password"))) throw new Fail(PASSWD_NOT_CORRECT, "wrong password");
            return login(a);
        });
        s.register("autoLogin", r -> {
            Account a = s.account(r.need("phone"));
            if (a == null || !a.pwd.equals(r.get("password"))) throw new Fail(PASSWD_NOT_CORRECT, "login again");
            return login(a);
        });
        s.register("logout", r -> {
            s.accountsByToken.remove(r.user.token);
            r.user.token = null;
            return null;
        });
        s.register("forgetPasswd", r -> {
            String phone = phone(r);
            Account a = s.account(phone);
            if (a == null) throw new Fail(PHONE_NOT_EXIST, "phone not registered");
            checkCode(phone, r.get("verifyCode"));
            a.pwd = r.need("newPassword");
            return null;
        });
        s.register("modifyPasswd", r -> {
            if (!r.user.pwd.equals(r.get("oldPassword"))) throw new Fail(PASSWD_NOT_CORRECT, "wrong password");
            r.user.pwd = r.need("newPassword");
            return null;
        });
        s.register("verifyPasswd", r -> {
            if (!r.user.pwd.equals(r.get("password"))) throw new Fail(PASSWD_NOT_CONSISTENT, "wrong pay password");
            return null;
        });
        s.register("modifyUserInfo", r -> {
            if (r.get("nickName") != null && !r.get("nickName").isEmpty()) r.user.nickname = r.get("nickName");
            int gender = r.num("gender", r.user.gender);
            if (gender >= 0 && gender <= 2) r.user.gender = gender;
            int fileId = r.num("fileId", 0);
            if (fileId > 0) {
                String key = fileKey(fileId);
                if (key == null) throw new Fail(40001, "no such file");
                r.user.avatarFileId = fileId;
                r.user.avatar = s.url("files/" + key);
            }
            return r.user.toUser();
        });
        s.register("upLoadFile", r -> {
            if (r.file == null || r.file.length == 0) throw new Fail(40001, "no file");
            String key = s.store(r.fileName == null ? "upload" : r.fileName, r.file);
            return map("fileId", Integer.parseInt(key.substring(0, key.indexOf('-'))), "url", s.url("files/" + key));
        });
    }

    /** The code the server last issued to a phone, as the SMS would have shown it. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Registers an account directly (seed data and tests); the password is the app's MD5Utils output. */
    public Account create(String phone, String md5Pwd, String nickname) {
        Account a = new Account();
        a.userId = s.nextUserId++;
        a.telephone = phone;
        a.pwd = md5Pwd;
        a.nickname = nickname == null || nickname.isEmpty() ? phone : nickname;
        a.createTime = (int) (System.currentTimeMillis() / 1000);
        s.accountsByPhone.put(phone, a);
        return a;
    }

    /** The invite code a user hands out is its user id. */
    Account byInviteCode(String code) {
        if (code == null) return null;
        for (Account a : s.accountsByPhone.values()) if (String.valueOf(a.userId).equals(code.trim())) return a;
        return null;
    }

    Account token(String token) throws Fail {
        Account a = token == null ? null : s.accountsByToken.get(token);
        if (a == null) throw new Fail(TOKEN_ERROR, "please log in");
        long age = System.currentTimeMillis() - a.tokenTime;
        if (age > tokenSeriousMs) throw new Fail(TOKEN_SERIOUS_TIMEOUT, "login timed out");
        if (age > tokenLifetimeMs) throw new Fail(TOKEN_OUT_DATE, "token out of date");
        return a;
    }

    private Map<String, Object> login(Account a) {
        if (a.token != null) s.accountsByToken.remove(a.token);
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.tokenTime = System.currentTimeMillis();
        s.accountsByToken.put(a.token, a);
        return a.toUser();
    }

    private String phone(Request r) throws Fail {
        String phone = r.get("phone");
        if (phone == null || !phone.matches("^1[34578]\\d{9}$")) throw new Fail(PHONE_NOT_CORRECT, "bad phone number");
        return phone;
    }

    private void checkCode(String phone, String code) throws Fail {
        if (code == null || code.isEmpty() || codes.get(phone) == null) throw new Fail(VERIFY_CODE_NULL, "get a code first");
        if (!codes.get(phone).equals(code)) throw new Fail(VERIFYCODE_NOT_CORRECT, "wrong code");
        codes.remove(phone);
        codeTimes.remove(phone);
    }

    private String fileKey(int id) {
        for (String k : s.files.keySet()) if (k.startsWith(id + "-")) return k;
        return null;
    }
}
