package com.misalix.stickboy.newworld;

import net.misalix.hub.Hub;

/**
 * Message data and specification
 */
public class MessageChannels {
	private MessageChannels() {
	}

	/**
	 * event from players, touch begin
	 */
	public static final int PRESS_FIRE = 10;

	/**
	 * event from players, touch end
	 */
	public static final int RELEASE_FIRE = 11;
	/**
	 * Direction press and release events from the player's controls.
	 */
	public static final int PRESS_LEFT = 12;
	public static final int PRESS_RIGHT = 13;

	public static final int RELEASE_DIRECTION = 14;

	public static final int RELEASE_LEFT  = 15;
	public static final int RELEASE_RIGHT = 16;

	/**
	 * Update player's coin<br>
	 *
	 * @param 1,  <strong>i[0]</strong> < 0 means sub score <strong>i[0]</strong> > 0 means add score<br>
	 *            <strong>i[1]</strong> always > 0  means score change with absolute value
	 * @param 2, o[0] if true, ignore buffers that effect coin
	 * @param 3, o[1] if true, disable show coin progress effect
	 */
	public static final int UPDATE_COIN_i2 = 1;

	/**
	 * Update player's hp
	 *
	 * @param 1, <i>f[0]</i> in [0, 1]<br>
	 */
	public static final int UPDATE_HP_f = 2;

	/**
	 * Update boss's hp percent
	 *
	 * @param 1, <i>f[0]</i> in [0, 1]<br>
	 */
	public static final int UPDATE_HP_BOSS_f = 3;


	/**
	 * Update player's score
	 *
	 * @param 1, <strong>i[0]</strong> < 0 means sub score <strong>i[0]</strong> > 0 means add score <br>
	 */
	public static final int UPDATE_SCORE_i = 4;

	/**
	 * used by button, send when buf(enter or leave) state
	 *
	 * @param 1, <strong>i[0]</strong> sort
	 */
	public static final int BUF_ORDER_i = 5;
	/**
	 * Enemy hurt and die notifications.
	 */
	public static final int E_HURT = 6;
	public static final int E_DIE = 7;

	/**
	 * UI widget send this message to ask to pause
	 */
	public static final int UI_PAUSE = 8;

	/**
	 * UI widget send this message to ask to resume
	 */
	public static final int UI_RESUME = 9;

	/**
	 * player attack enemy with bullet or robot early airplane collision
	 * <pre>
	 * o = o(enemy)
	 * </pre>
	 */
	public static final int ATTACK_ENEMY_i = 41;

	/**
	 * enemy attack player with bullet or airplane collision<br>
	 * bullet: muzzle_count
	 * <pre>
	 * o = null
	 * i[0] = damage
	 * </pre>
	 */
	public static final int ATTACK_PLAYER_i = 40;


	/**
	 * Robot level events between the robot, the player and the battery.
	 */
	public static final int ROBOT_FIRE_PLAYER = 60;
	/**
	 * i = { type (0, 1), dx}
	 */
	public static final int ROBOT_LIFT_PLAYER = 61;
	/**
	 * send to battery
	 */
	public static final int ROBOT_LIFT_SHOCK_PLAYER = 62;
	public static final int ROBOT_BODY_COLLISION = 63;

	/**
	 * play enemy had been destroyed
	 * <pre>
	 * o = o(enemy)
	 * </pre>
	 */
	public static final int ENEMY_DEAD_obj_enemy_ = 42;

	/**
	 * player had been killed
	 */
	public static final int PLAYER_DEAD_ = 43;

	/**
	 * send current (or target) coin's progress percent
	 * <pre>
	 * float[0] in [0, 1]
	 * int[0] : tag, PERCENT_f_1
	 * </pre>
	 */
	public static final int PERCENT_f_1 = 100;

	/**
	 * Sent when a level time limit runs out.
	 */
	public static final int TIMEOUT = 30;

	/**
	 * if player died but still has revive
	 * <p>
	 * use with <code>Message{ i[0] }</code><br>
	 */
	public static final int LEVEL_REVIVE = 51;

	//////////////////
	// 100 ~ 200
	public static final int SUB_BULLET_N_i = 110;

	/** sent from enemy, the color is allowed */
	public static final int SUB_BULLET_RED = 111;


	/**
	 * Player get bar star
	 * <pre>
	 * 1. int[0] = starCount current star in a level
	 * </pre>
	 */
	public static final int UPDATE_BAR_STAR_i = 120;


	/**
	 * Carries a string in s for the head display.
	 */
	public static final int UPDATE_HEAD_VALUE_s = 121;

	/**
	 * Player gets buf<br>
	 * <pre>
	 * 1. int
	 * </pre>
	 */
	public static final int BUF_SWITCH_i = 131;

	/**
	 * Player buf effect is ended, tag = 2
	 */
	public static final int BUF_ICE_END = 132;

	/**
	 * Player buf effect is ended, tag = 1
	 */
	public static final int BUF_STIMULANT_END = 133;


	///  *Extra*
	/**
	 * <strong>o = pause_msg</strong>
	 */
	public static final int GET_PAUSE_PARAMETER = 150;

	/**
	 * Sent when the count of a buf changes.
	 */
	public static final int UPDATE_BUF_NUMBER = 160;


	/**
	 * Shared reusable message payload; fields mean different things per channel.
	 */
	public static class Message {
		public int i;
		public int i2;
		public float f;
		public float f2;

		public long l;
		public long l2;

		public String s;
		public Object object;

		public Hub.Listener<Message> receiver;

		/**
		 * l and l2 are left as they were, so a sender using them must set both.
		 */
		public Message reset() {
			i = 0;
			i2 = 0;
			f = 0;
			f2 = 0;
			s = null;
			object = null;
			receiver = null;
			return this;
		}

		@Override
		public String toString() {
			// Only the int and float fields are printed.
			return "int[" + i + ", " + i2 + "], float[" + f + ", " + f2 + "]";
		}
	}
}
