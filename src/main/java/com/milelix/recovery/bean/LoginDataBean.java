/*
 * Holds what a login returns as a plain mutable object: an access token, a token type and a nested
 * User record, each read and written through a matching getter and setter pair. No method checks,
 * converts or copies anything, so a value comes back exactly as it was set, and a new instance
 * holds null in every reference field and zero in every int field until setters run. User keeps
 * the same field names as MemberInfoBean, but four of them are typed differently, so values move
 * between the two only with a conversion.
 */
package com.milelix.recovery.bean;

/**
 * No constructor is declared, so only the implicit no-argument one exists and the object is filled
 * field by field after creation. No field is final, so any holder can change it later.
 */
public class LoginDataBean {

    /**
     * Kept exactly as given, with no trimming or null check, so code that builds a request header
     * from it has to handle a null or empty token itself.
     */
    private String access_token;
    /**
     * Held apart from access_token and never combined with it here, so any caller that needs the
     * two joined does the joining.
     */
    private String token_type;
    /**
     * Null until setUser runs; reading a nested field through getUser() without a check then
     * throws NullPointerException.
     */
    private LoginDataBean.User user;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    /**
     * Returns the held User itself rather than a copy, so a change made through the returned
     * object is seen by every other reader of this bean.
     */
    public LoginDataBean.User getUser() {
        return user;
    }

    public void setUser(LoginDataBean.User user) {
        this.user = user;
    }

    /**
     * Static, so a User can be created and filled without a LoginDataBean around it and attached
     * afterwards with setUser.
     */
    public static class User {

        private int id;
        private int code;
        /**
         * Typed Object, so the class puts no limit on what is stored, and readers have to test the
         * runtime type or cast before use; an unset value reads as null. The other Object-typed
         * fields below, from areaCode to Casino_id, behave the same way.
         */
        private Object client_id;
        private String line_id;
        /**
         * Most count and score fields below are plain int, so an absent value reads as 0, which
         * can't be told apart from a real zero. Each holds a signed 32-bit value, so adding past
         * 2,147,483,647 wraps to a negative number.
         */
        private int play_cishu;
        private int play_jifen;
        private String phone;
        private int give_play_count;
        private int cash_count;
        private int mcj_count;
        private int mcj_all_score;
        private String password;
        private int brand_id;
        private int remaining_play_count;
        private int remaining_free_play_count;
        private Object areaCode;
        private int recovery_all_score;
        private int consume_all_score;
        private int score;
        private Object birthday;
        /**
         * An int, so the balance holds whole units only; any fractional amount has to be rounded
         * or scaled before it is set.
         */
        private int balance;
        private int marbles;
        /**
         * A number here, while agent_ratio below is a String, so the two ratios need different
         * handling by any code that compares them.
         */
        private int score_send_ratio;
        private int level;
        private String pay_password;
        private String nickname;
        private String avatar;
        /**
         * created_at, updated_at and last_login_time are plain Strings with no parsing, so
         * ordering or comparing them as times needs the caller to parse the text; deleted_at, by
         * contrast, is Object.
         */
        private String created_at;
        private String updated_at;
        private Object deleted_at;
        private String last_login_time;
        private Object agent_code;
        private int agent;
        /**
         * Object here but int in MemberInfoBean, so an unset value is null here and 0 there.
         * Moving it across needs a conversion that throws if the stored value is not numeric.
         */
        private Object agent_id;
        private String royal_id;
        private String BTG_id;
        private String ATG_id;
        /**
         * WM_id and WM_password are Object here but String in MemberInfoBean, so assigning one to
         * the other needs a cast or toString() and a null check.
         */
        private Object WM_id;
        private Object WM_password;
        private int jifen_cishu;
        private int yafen;
        private int mjq;
        /**
         * Object here and String in MemberInfoBean; this is the fourth field whose type differs
         * between the two classes.
         */
        private Object DG_id;
        private int agent_status;
        /**
         * agent_ratio, checkout, checkout_transfer, three_game_score and agent_send_score are kept
         * as text. Using any of them as a number needs parsing first, which fails on non-numeric
         * text.
         */
        private String agent_ratio;
        private String checkout;
        private Object checkout_id;
        private String last_checkout;
        private Object last_checkout_time;
        private String checkout_transfer;
        private String three_game_score;
        private Object last_platform;
        private String agent_send_score;
        private Object Casino_id;

        /**
         * Returns 0 if setId has not run, the same value a record with id 0 would give, so 0 alone
         * does not show whether the id was set.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Object getClient_id() {
            return client_id;
        }

        public void setClient_id(Object client_id) {
            this.client_id = client_id;
        }

        public String getLine_id() {
            return line_id;
        }

        public void setLine_id(String line_id) {
            this.line_id = line_id;
        }

        public int getPlay_cishu() {
            return play_cishu;
        }

        public void setPlay_cishu(int play_cishu) {
            this.play_cishu = play_cishu;
        }

        public int getPlay_jifen() {
            return play_jifen;
        }

        public void setPlay_jifen(int play_jifen) {
            this.play_jifen = play_jifen;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getGive_play_count() {
            return give_play_count;
        }

        public void setGive_play_count(int give_play_count) {
            this.give_play_count = give_play_count;
        }

        public int getCash_count() {
            return cash_count;
        }

        public void setCash_count(int cash_count) {
            this.cash_count = cash_count;
        }

        public int getMcj_count() {
            return mcj_count;
        }

        public void setMcj_count(int mcj_count) {
            this.mcj_count = mcj_count;
        }

        public int getMcj_all_score() {
            return mcj_all_score;
        }

        public void setMcj_all_score(int mcj_all_score) {
            this.mcj_all_score = mcj_all_score;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(int brand_id) {
            this.brand_id = brand_id;
        }

        public int getRemaining_play_count() {
            return remaining_play_count;
        }

        public void setRemaining_play_count(int remaining_play_count) {
            this.remaining_play_count = remaining_play_count;
        }

        public int getRemaining_free_play_count() {
            return remaining_free_play_count;
        }

        public void setRemaining_free_play_count(int remaining_free_play_count) {
            this.remaining_free_play_count = remaining_free_play_count;
        }

        public Object getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(Object areaCode) {
            this.areaCode = areaCode;
        }

        public int getRecovery_all_score() {
            return recovery_all_score;
        }

        public void setRecovery_all_score(int recovery_all_score) {
            this.recovery_all_score = recovery_all_score;
        }

        public int getConsume_all_score() {
            return consume_all_score;
        }

        public void setConsume_all_score(int consume_all_score) {
            this.consume_all_score = consume_all_score;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public Object getBirthday() {
            return birthday;
        }

        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getMarbles() {
            return marbles;
        }

        public void setMarbles(int marbles) {
            this.marbles = marbles;
        }

        public int getScore_send_ratio() {
            return score_send_ratio;
        }

        public void setScore_send_ratio(int score_send_ratio) {
            this.score_send_ratio = score_send_ratio;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getPay_password() {
            return pay_password;
        }

        public void setPay_password(String pay_password) {
            this.pay_password = pay_password;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public Object getDeleted_at() {
            return deleted_at;
        }

        public void setDeleted_at(Object deleted_at) {
            this.deleted_at = deleted_at;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public Object getAgent_code() {
            return agent_code;
        }

        public void setAgent_code(Object agent_code) {
            this.agent_code = agent_code;
        }

        public int getAgent() {
            return agent;
        }

        public void setAgent(int agent) {
            this.agent = agent;
        }

        public Object getAgent_id() {
            return agent_id;
        }

        public void setAgent_id(Object agent_id) {
            this.agent_id = agent_id;
        }

        public String getRoyal_id() {
            return royal_id;
        }

        public void setRoyal_id(String royal_id) {
            this.royal_id = royal_id;
        }

        /**
         * Accessor names keep the field's capitals after get or set, as in getBTG_id, getATG_id,
         * getWM_id and getCasino_id. Code that finds accessors by name must use these exact
         * spellings.
         */
        public String getBTG_id() {
            return BTG_id;
        }

        public void setBTG_id(String BTG_id) {
            this.BTG_id = BTG_id;
        }

        public String getATG_id() {
            return ATG_id;
        }

        public void setATG_id(String ATG_id) {
            this.ATG_id = ATG_id;
        }

        public Object getWM_id() {
            return WM_id;
        }

        public void setWM_id(Object WM_id) {
            this.WM_id = WM_id;
        }

        public Object getWM_password() {
            return WM_password;
        }

        public void setWM_password(Object WM_password) {
            this.WM_password = WM_password;
        }

        public int getJifen_cishu() {
            return jifen_cishu;
        }

        public void setJifen_cishu(int jifen_cishu) {
            this.jifen_cishu = jifen_cishu;
        }

        public int getYafen() {
            return yafen;
        }

        public void setYafen(int yafen) {
            this.yafen = yafen;
        }

        public int getMjq() {
            return mjq;
        }

        public void setMjq(int mjq) {
            this.mjq = mjq;
        }

        public Object getDG_id() {
            return DG_id;
        }

        public void setDG_id(Object DG_id) {
            this.DG_id = DG_id;
        }

        public int getAgent_status() {
            return agent_status;
        }

        public void setAgent_status(int agent_status) {
            this.agent_status = agent_status;
        }

        public String getAgent_ratio() {
            return agent_ratio;
        }

        public void setAgent_ratio(String agent_ratio) {
            this.agent_ratio = agent_ratio;
        }

        public String getCheckout() {
            return checkout;
        }

        public void setCheckout(String checkout) {
            this.checkout = checkout;
        }

        public Object getCheckout_id() {
            return checkout_id;
        }

        public void setCheckout_id(Object checkout_id) {
            this.checkout_id = checkout_id;
        }

        public String getLast_checkout() {
            return last_checkout;
        }

        public void setLast_checkout(String last_checkout) {
            this.last_checkout = last_checkout;
        }

        public Object getLast_checkout_time() {
            return last_checkout_time;
        }

        public void setLast_checkout_time(Object last_checkout_time) {
            this.last_checkout_time = last_checkout_time;
        }

        public String getCheckout_transfer() {
            return checkout_transfer;
        }

        public void setCheckout_transfer(String checkout_transfer) {
            this.checkout_transfer = checkout_transfer;
        }

        public String getThree_game_score() {
            return three_game_score;
        }

        public void setThree_game_score(String three_game_score) {
            this.three_game_score = three_game_score;
        }

        public Object getLast_platform() {
            return last_platform;
        }

        public void setLast_platform(Object last_platform) {
            this.last_platform = last_platform;
        }

        public String getAgent_send_score() {
            return agent_send_score;
        }

        public void setAgent_send_score(String agent_send_score) {
            this.agent_send_score = agent_send_score;
        }

        public Object getCasino_id() {
            return Casino_id;
        }

        /**
         * The parameter shares the field's name, so this. is needed on the left. Without it, the
         * assignment would write the parameter to itself and leave the field null.
         */
        public void setCasino_id(Object Casino_id) {
            this.Casino_id = Casino_id;
        }
    }
}
