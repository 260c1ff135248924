package com.renvanex.tenddata;

/**
 * Ends a logged-in day at 23:59:59 with a game activity record of the login's fields.
 */
final class SessionEndTask implements Runnable {
	/**
	 * The fields are captured at construction and passed unchanged when the task runs.
	 */
	private final String userName;
	private final long userId;
	private final String userType;
	private final String areaId;
	private final String areaName;
	private final String serverId;
	private final String serverName;
	private final int isUserNew;
	private final int isGameNew;
	private final int isAreaNew;
	private final String channelName;
	private final String roomName;

	SessionEndTask(String userName, long userId, String userType, String areaId, String areaName, String serverId,
			String serverName, int isUserNew, int isGameNew, int isAreaNew, String channelName, String roomName) {
		this.userName = userName;
		this.userId = userId;
		this.userType = userType;
		this.areaId = areaId;
		this.areaName = areaName;
		this.serverId = serverId;
		this.serverName = serverName;
		this.isUserNew = isUserNew;
		this.isGameNew = isGameNew;
		this.isAreaNew = isAreaNew;
		this.channelName = channelName;
		this.roomName = roomName;
	}

	@Override
	public void run() {
		TCAgent.recordGameActivity(userName, userId, userType, areaId, areaName, serverId, serverName, isUserNew,
				isGameNew, isAreaNew, channelName, roomName, "54", "54");
	}
}
