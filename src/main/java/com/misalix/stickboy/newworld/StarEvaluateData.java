/*
 * Collects per-level play statistics and turns them into a star rating. Gameplay code reports
 * events through updateValue, which adds up damage, elapsed time, per-item use counts, the revive
 * and completion flags, and counts of combo lengths and multi-kills. Star conditions are
 * CalculateStar objects, usually built from short codes by build and registered with
 * setStarEvaluator or addStarEvaluator. calculateStars counts how many of them the data satisfies,
 * and only does so after the level is marked complete. Each evaluator also gives a progress
 * fraction and a checkout text, which addPlainText draws into a scene2d Group.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.FontActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;

public class StarEvaluateData {
    public static final String TAG = "starEvaluator";

    /**参数类型*/
    public final static int
            ADD_HURT = 1, ADD_USED_TIME = 2, RESET_HURT=3, SET_COMPLETE=4,
            USE_BUF=5, USE_REVIVE=6, COMBO=7, KILLS=8;

    /**
     * Total damage taken; ADD_HURT adds to it and RESET_HURT overwrites it.
     */
    int hurt_value;
    /**
     * Use count per item slot, indexed by Const.buf_id_to_index rather than by raw item id; the
     * six slots match the six names in NoUseBuf.
     */
    int[] buf_use_count = new int[6];
    float used_time;
    /**
     * Starts true and only USE_REVIVE clears it, so one revive loses a G star for the rest of the
     * level.
     */
    boolean no_revive;
    boolean complete;
    /** 连击数，x=索引+2次 */
    Array<Integer> combo = new Array<>(8); // [0]->combo2

    /**
     * Same layout as combo: slot i counts single hits that killed i+2 monsters at once.
     */
    Array<Integer> kills = new Array<>(4);

    public StarEvaluateData() {
        // The statistics are reset only here, so each level attempt needs a fresh instance;
        // evaluators are kept apart from this reset.
        init();
    }

    /**
     * 第一个参数是类型，
     * 第二个参数是参数
     * @param type 类型，见上面的参数类型常量
     * @param param 参数值
     */
    public void updateValue(int type, Number param) {
        // param is cast to the exact boxed type each case expects (Integer, or Float for
        // ADD_USED_TIME), so any other Number subtype throws ClassCastException. Unknown types
        // fall through and change nothing.
        switch (type) {
            case COMBO:
                addCombo((Integer) param);
                break;

            case KILLS:
                addKills((Integer) param);
                break;
            case USE_BUF:
                // The id is mapped to a slot index before counting, so the same mapping must be
                // used by UseBufL and UseBufB when they read the counts.
                int index = Const.buf_id_to_index((Integer) param);
                buf_use_count[index]++;
                break;
            case ADD_HURT:
                hurt_value += (Integer) param;
                break;
            case ADD_USED_TIME:
                used_time += (Float) param;
                break;
            case USE_REVIVE:
                no_revive = false;
                break;
            case RESET_HURT:
                hurt_value = (Integer) param;
                break;
            case SET_COMPLETE:
                complete = true;
                break;
        }
    }

    private void init() {
        for (int i = 0; i < buf_use_count.length; i++) {
            buf_use_count[i] = 0;
        }
        hurt_value = 0;
        complete = false;
        no_revive = true;
        used_time = 0;
        combo.clear();
        kills.clear();
    }


    /**
     * 在一次连击结束时计算
     */
    private void addCombo(int combo_hits) {
        if (combo_hits >= 2) {
            // Single hits are ignored. The list is padded with zeros up to the needed slot, so a
            // first 4-hit combo on an empty list gives [0, 0, 1].
            int index = combo_hits - 2;
            while (combo.size <= index) combo.add(0);
            int value = combo.get(index) + 1;
            combo.set(index, value);
            // textEffect is never assigned in this class, so it must be set before any combo of 2
            // or more is reported.
            textEffect.showCombo(combo_hits);
        }
    }

    /**
     * 一次性杀死多个怪物
     * @param kill_nums 杀怪数量
     */
    private void addKills(int kill_nums) {
        if (kill_nums >= 2) {
            // Same histogram scheme as addCombo: a first 3-monster kill on an empty list gives [0,
            // 1].
            int index = kill_nums - 2;
            while (kills.size <= index) kills.add(0);
            int value = kills.get(index) + 1;
            kills.set(index, value);
            textEffect.showKills(kill_nums);
        }
    }

    /**
     * 计算关卡得星
     * @return 未完成时为0，否则为满足的评估器个数
     */
    public int calculateStars() {
        int star = 0;
        // An incomplete level scores 0 even if other conditions hold. A registered Complete
        // evaluator is therefore always true here and counts as one star.
        if (!complete) return 0;

        for (CalculateStar cs : evaluators) {
            if (cs.isComplete(this)) {
                star++;
            }
        }
        return star;
    }

    /**
     * 根据字符判定创建对应的对象，比如:A表示Complete
     * <pre>
     * A     完成任务
     * BX    使用任意道具至少X次
     * CX    一次连击数不少于X
     * D     不受伤
     * EX    不使用X号道具
     * FX    受伤小于X
     * G     不复活
     * HX    在X毫秒内完成任务
     * IX_Y  一次击杀不少于X个怪物的次数不少于Y
     * J     不使用道具
     * </pre>
     * @param actions_csv 星级代码，比如C4、I2_2
     * @return 对应的评估器
     * @throws IllegalArgumentException 代码或参数无效
     */
    public static CalculateStar build(String actions_csv) {
        // a is used only by codes with parameters: a[1] is X and a[2] is Y. An underscore is put
        // after the code letter when missing, so "C4" and "C_4" both give [C, 4], and "I2_2"
        // gives [I, 2, 2].
        String[] a = actions_csv.replaceFirst("^(.)_?", "$1_").split("_");
        CalculateStar ret;
        // A, D, G and J take no parameter, so a is not read for them and any trailing text after
        // the letter is ignored.
        char action_char = actions_csv.charAt(0);
        switch (action_char) {
            case 'A':
                ret = new Complete();
                break;
            case 'D':
                ret = new NoHurt();
                break;
            case 'G':
                ret = new NoRevive();
                break;
            case 'J':
                ret = new NoUseAnyBuf();
                break;
            default: {
                // 带参数X的代码
                int x = Integer.valueOf(a[1]);
                switch (action_char) {
                    case 'B': // 使用任意道具超过N
                        if (x <= 0) {
                            throw new IllegalArgumentException("X must >0");
                        }
                        // UseBufAllB checks for a sum strictly greater than its limit, so X-1
                        // turns "at least X" into "more than X-1": B3 is met at 3 uses.
                        ret = new UseBufAllB(x - 1);// B1: 至少使用1次任意道具
                        break;
                    case 'C':
                        if (x <= 1) {
                            throw new IllegalArgumentException("X must >0");
                        }
                        ret = new StarComboOnce(x);
                        break;
                    case 'E':
                        if (x < 0 || x > 5) {
                            throw new IllegalArgumentException("X must be a valid buf id");
                        }
                        ret = new NoUseBuf(x);
                        break;
                    case 'F':
                        if (x <= 0) {
                            throw new IllegalArgumentException("X must >0");
                        }
                        ret = new HurtLess(x);
                        break;
                    case 'H':
                        if (x <= 0) {
                            throw new IllegalArgumentException("X must >0");
                        }
                        // Whole milliseconds are turned into whole seconds with integer division,
                        // so H90500 gives 90, and any X below 1000 gives 0, which LessTime
                        // rejects.
                        ret = new LessTime(x / 1000);
                        break;
                    default: {
                        // 带参数X和Y的代码，比如I2_2
                        int y = Integer.valueOf(a[2]);
                        // Codes reach here only when their letter is not A, B, C, D, E, F, G, H or
                        // J, so the nested 'C' case is not reached from build; I2_2 gives
                        // OneKills(2, 2).
                        AssertTrue(x > 1, "X must at least 2");
                        AssertTrue(y > 0, "Y must >0");
                        switch (action_char) {
                            case 'C':
                                ret = new StarCombo(x, y);
                                break;
                            case 'I':
                                ret = new OneKills(x, y);
                                break;
                            default:
                                throw new IllegalArgumentException("invalid star code");
                        }
                        break;
                    }
                }
                break;
            }
        }
        return ret;
    }

    
    /**
     * Always true at star-count time, since calculateStars returns early for incomplete levels.
     */
    static class Complete extends AbstractCalculateRating {
        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.complete;
        }

        @Override
        public String getCheckoutMessage() {
            return "complete mission";
        }
    }

    static class NoRevive extends AbstractCalculateRating {
        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.no_revive;
        }

        @Override
        public String getCheckoutMessage() {
            return "don't revive";
        }
    }

    static class HurtLess extends AbstractCalculateRating {
        int limit_hurt;

        HurtLess(int less) {
            limit_hurt = less;
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            // Strict comparison: F10 is met with up to 9 damage. For progress, 20 damage against a
            // limit of 10 gives getPercentLess(20, 10) = 9/20 = 0.45.
            return data.hurt_value < limit_hurt;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return getPercentLess(data.hurt_value, limit_hurt);
        }

        @Override
        public String getCheckoutMessage() {
            return "be hurt less than " + limit_hurt;
        }
    }

    static class NoHurt extends HurtLess {
        NoHurt() {
            // A limit of 1 with the strict < test means only zero damage passes.
            super(1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't be hurt";
        }
    }

    static class LessTime extends AbstractCalculateRating {
        float limit_time;
        LessTime(float less_time) {
            limit_time = less_time;
            if (limit_time <= 0) {
                throw new IllegalArgumentException("time is less or equal to 0");
            }
        }
        @Override
        public boolean isComplete(StarEvaluateData data) {
            // used_time is compared to a limit in seconds. With no getCompletePercent override,
            // progress is only 0 or 1.
            return data.used_time < limit_time;
        }

        @Override
        public String getCheckoutMessage() {
            return "complete in " + (int)limit_time + " sec";
        }
    }

    static class NoUseBuf extends UseBufL {
        // 按道具索引排列的名称
        static final String[] names = {"bomb", "cryogen", "medkit", "shield", "stimulant", "teleporter" };
        NoUseBuf(int bufId) {
            // A limit of 1 with UseBufL's strict < test means the item must be used zero times.
            // buf_index from the parent also picks the name shown in the message.
            super(bufId, 1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't use " + names[buf_index];
        }
    }

    static class UseBufL extends AbstractCalculateRating {
        int buf_index, constraint_number;

        UseBufL(int bufId, int use_less) {
            // Limit N is met while the slot's count stays below N. checkLessConstraint rejects N
            // below 1, because no count can be below 0.
            buf_index = Const.buf_id_to_index(bufId);
            constraint_number = use_less;
            checkLessConstraint(constraint_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.buf_use_count[buf_index] < constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return getPercentLess(data.buf_use_count[buf_index], constraint_number);
        }
    }

    static class UseBufB extends AbstractCalculateRating {
        int buf_index, constraint_number;
        UseBufB(int bufId, int use_bigger) {
            // Met once the slot's count exceeds use_bigger. It has no getCheckoutMessage override,
            // so its text is the empty default.
            buf_index = Const.buf_id_to_index(bufId);
            constraint_number = use_bigger;
            checkBiggerConstraint(constraint_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.buf_use_count[buf_index] > constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return getPercentBigger(data.buf_use_count[buf_index], constraint_number);
        }

    }

    static abstract class UseBufAll extends AbstractCalculateRating {
        UseBufAll(int constraint_number) {
            this.constraint_number = constraint_number;
        }
        int constraint_number;

        // 统计使用次数
        protected int getUseNumber(StarEvaluateData data) {
            // Sums every slot, so it counts uses of all items together.
            int sum_use = 0;
            for (int i : data.buf_use_count) {
                sum_use += i;
            }
            return sum_use;
        }
    }

    static class NoUseAnyBuf extends UseBufAllL {
        NoUseAnyBuf() {
            super(1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't use any item";
        }
    }

    static class UseBufAllL extends UseBufAll {
        UseBufAllL(int constraint) {
            super(constraint);
            checkLessConstraint(constraint);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            int sum_use = getUseNumber(data);
            return sum_use < constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            // Example: with a limit of 1 and 3 total uses, progress is (1-1)/3 = 0.
            return getPercentLess(getUseNumber(data), constraint_number);
        }
    }

    static class UseBufAllB extends UseBufAll {


        UseBufAllB(int constraint) {
            super(constraint);
            checkBiggerConstraint(constraint);
        }


        @Override
        public boolean isComplete(StarEvaluateData data) {
            int sum_use = getUseNumber(data);
            return sum_use > constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            // Example: B3 stores 2, so 2 total uses gives 2/(2+1) ≈ 0.67 and 3 uses gives 1.
            int sum_use = getUseNumber(data);
            return  getPercentBigger(sum_use, constraint_number);
        }

        @Override
        public String getCheckoutMessage() {
            // Adds back the 1 that build subtracted, so B3 reads "use item 3 times".
            int nums = constraint_number + 1;
            return "use item " + (nums == 1 ? "once" : nums == 2 ? "twice" : nums + " times");
        }
    }



    // 非
    static class Not extends AbstractCalculateRating {
        CalculateStar inner;

        Not(CalculateStar inner) {
            this.inner = inner;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            // Assumes the inner progress lies in 0 to 1; with the default 0/1 progress this simply
            // flips the value.
            return 1.0f - inner.getCompletePercent(data);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            return !inner.isComplete(data);
        }
    }

    // 一次击杀不少于X个怪物的次数不少于limit
    static class OneKills extends AbstractCalculateRating {
        int X;
        int limit;
        OneKills(int X, int limit_times) {
            this.X = X;
            this.limit = limit_times;
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            // Counts multi-kill events of X or more monsters. X must be at least 2, since
            // getKillsX indexes from X-2.
            int this_numbers = data.getKillsX(X);
            return this_numbers >= limit;
        }

        @Override
        public String getCheckoutMessage() {
            return "over " + X + " kills " + limit + " times";
        }
    }

    // 连击数不少于X的连击次数不少于limit
    static class StarComboOnce extends StarCombo {
        StarComboOnce(int combo_num) {
            // A limit of 1 means a single combo of X or more hits is enough.
            super(combo_num, 1);
        }

        @Override
        public String getCheckoutMessage() {
            return "combo " + X + " or more";
        }
    }
    static class StarCombo extends AbstractCalculateRating {
        int X;
        int limit;
        StarCombo(int X, int limit_times) {
            this.X = X;
            this.limit = limit_times;
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            // Counts combos of X or more hits, so a combo of 6 also counts toward X=4; X below 2
            // would index at -1.
            int this_numbers = data.getComboX(X);
            return this_numbers >= limit;
        }

        @Override
        public String getCheckoutMessage() {
            return "combo " + X + " or more";
        }
    }

    public static interface CalculateStar {
        /**
         * 是否完成这个任务
         * @param data 统计数据
         * @return 返回true表示完成任务
         */
        boolean isComplete(StarEvaluateData data);

        /**
         * 判定完成百分比
         * @param data 统计数据
         * @return 默认处理：完成了就是1，否则0;
         */
        float getCompletePercent(StarEvaluateData data);

        /**
         * 结算面板消息
         */
        String getCheckoutMessage();

        /**
         * Draws the condition's text into the given group; the abstract base passes
         * getCheckoutMessage to addPlainText.
         */
        void addCheckoutMessage(Group group, float x, float y);
    }

    static abstract class AbstractCalculateRating implements CalculateStar {

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            // Default progress is all-or-nothing. Subclasses with a numeric limit override it to
            // report partial progress.
            return isComplete(data) ? 1.0f : 0.0f;
        }

        @Override
        public String getCheckoutMessage() {
            // Evaluators that do not override this draw an empty text.
            return "";
        }

        @Override
        public void addCheckoutMessage(Group group, float x, float y) {
            addPlainText(group, x, y, getCheckoutMessage());
        }
    }

    /**
     * 添加只有文字的Actor
     */
    static void addPlainText(Group group, float x, float y, String checkoutMessage) {
        // Loads the bitmap font through the platform singleton on each call.
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor msg = new FontActor(bmf, checkoutMessage);
        msg.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1.0f);
        msg.setAnchorX(0);
        msg.setScale(0.8f);
        // The text is left-anchored, shifted 150 units left and 4 up from the given point.
        Helper.add(group, msg, x -150, y+ 4);
    }

    static void AssertTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    private static void checkLessConstraint(int max_use_less) {
        // Used by the strict-less evaluators: "count < 0" can never hold, so limits below 1 are
        // rejected.
        if (max_use_less < 1) {
            throw new IllegalArgumentException("use buf less than " + max_use_less + " is impossible");
        }
    }

    private static void checkBiggerConstraint(int max_use_bigger) {
        // Used by the strict-greater evaluators: counts are never negative, so "count > -1" would
        // always hold.
        if (max_use_bigger < 0) {
            throw new IllegalArgumentException("use buf bigger than " + max_use_bigger + " is meaning less");
        }
    }

    static float getPercentLess(int using_value, int less_value) {
        // Returns 1 while the value is under the limit; otherwise the best passing value
        // (less_value-1) divided by the actual value. Example: limit 5, value 8 gives 4/8 = 0.5.
        return using_value < less_value ? 1.0f : (float)(less_value-1)/using_value;
    }

    static float getPercentBigger(int using_value, int bigger_value) {
        // Returns 1 once the value passes the limit; otherwise the value over the smallest passing
        // value (bigger_value+1). Example: limit 4, value 3 gives 3/5 = 0.6.
        return using_value > bigger_value ? 1.0f : ((float)using_value) / (bigger_value+1);
    }

    /**
     * 过关的星级评估器
     */
    Array<CalculateStar> evaluators = new Array<>(3);

    public void setStarEvaluator(CalculateStar...evaluators) {
        // Replaces any earlier evaluators; the indexes used by getCompletePercent(int) and
        // getEvaluatorAt follow this argument order.
        this.evaluators.clear();
        this.evaluators.addAll(evaluators);
    }

    public void addStarEvaluator(CalculateStar evaluator) {
        this.evaluators.add(evaluator);
    }

    // 查询方法
    int getKillsX(int X) {
        int ret = 0;
        // Adds up all slots from X-2 upward, giving the number of events with at least X kills.
        // Example: kills [3, 1, 2] and X=3 gives 1+2 = 3; X past the end gives 0.
        for (int i = X - 2; i < kills.size; i++) {
            ret += kills.get(i);
        }
        return ret;
    }
    int getComboX(int X) {
        int ret = 0;
        // Same summing as getKillsX, over the combo counts.
        for (int i = X - 2; i < combo.size; i++) {
            ret += combo.get(i);
        }
        return ret;
    }

    TextEffect textEffect;

    /**
     * 获取完成百分比
     * @param index 评估器索引
     * @return 索引无效时为0
     */
    public float getCompletePercent(int index) {
        // Out-of-range indexes give 0 instead of throwing, unlike getEvaluatorAt, whose Array.get
        // throws IndexOutOfBoundsException.
        if (index >= 0 && index < evaluators.size) {
            return evaluators.get(index).getCompletePercent(this);
        }
        return 0.0f;
    }

    public CalculateStar getEvaluatorAt(int index) {
        return evaluators.get(index);
    }

    public int getEvaluatorNumber() {
        return evaluators.size;
    }
}
