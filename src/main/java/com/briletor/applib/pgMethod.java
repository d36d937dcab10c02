/*
 * Defines the integer method codes used in network messages, grouped into ten nested classes, one
 * per kind of traffic. Every class repeats Sync as 0, Error as 1 and SetOption as 2, and numbers
 * its own methods from 32 upward, leaving 3 to 31 unused. The same number means different things
 * in different classes: 32 is Login in Peer but Modify in Group and Put in File. A code is
 * therefore meaningful only together with the class it was taken from, and callers name it in
 * full, as in pgMethod.Peer.Login.
 */
package com.briletor.applib;

//-------------------------------------------------------------------------------
//  网络消息定义。
//-------------------------------------------------------------------------------
public class pgMethod {
	
	/**
	 * Peer codes run without gaps from 32 to 49, so PushOption is currently the highest.
	 */
	public class Peer {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Login			= 32;	// 带密码的登录请求。
		public static final int Logout			= 33;	// 注销请求。
		public static final int Status			= 34;	// 状态变化通知。
		public static final int Call			= 35;	// 打开通道请求。
		public static final int Message			= 36;	// 发送消息。
		public static final int SetAddr			= 37;	// 服务器记录地址。
		public static final int GetAddr			= 38;	// 服务器获取地址。
		public static final int DigGen			= 39;	// 生成注册邮件请求。
		public static final int DigVerify		= 40;	// 验证注册邮件。
		public static final int CheckInfo		= 41;	// 查询设备重要提示信息。
		public static final int LanScan			= 42;	// 扫描内网注册设备。
		public static final int AgentLogin		= 43;	// 中转登录。
		public static final int AgentLogout		= 44;	// 注销。
		public static final int AgentMessage	= 45;	// 中转消息。
		public static final int ReloginReply	= 46;	// 应答方重新登录。
		public static final int KickOut			= 47;	// 踢出。
		public static final int AccessCtrl		= 48;	// 接入访问控制。
		public static final int PushOption		= 49;	// 推送设置上线到配置Peer节点。
	};
	/**
	 * Group adds only three codes, 32 to 34, after the shared 0 to 2.
	 */
	public class Group {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Modify			= 32;	// 组列表修改。
		public static final int Update			= 33;	// 组列表更新通知。
		public static final int Master			= 34;	// 查询中心节点。
	};
	/**
	 * Data has a single method of its own, Message at 32.
	 */
	public class Data {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Message			= 32;
	};
	/**
	 * File codes run from 32 to 35: Put and Get start a transfer, Status reports on it, and Cancel
	 * stops it.
	 */
	public class File {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Put				= 32;	// 创建put文件传输。
		public static final int Get				= 33;	// 创建get文件传输。
		public static final int Status			= 34;	// 传输状态通知。
		public static final int Cancel			= 35;	// 取消传输。
	};	
	/**
	 * Audio codes run from 32 to 37. By its comment, CtrlVolume carries a level from 1 to 10.
	 */
	public class Audio {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Open			= 32;	// 打开通道请求。
		public static final int Close			= 33;	// 通道关闭通知。
		public static final int CtrlVolume		= 34;	// 调节扬声器数据输出音量，从低到高1-10。
		public static final int ShowVolume		= 35;	// 回显扬声器数据输出音量。
		public static final int Speech			= 36;	// 发送语音数据。
		public static final int Record			= 37;	// 远端录音
	};
	/**
	 * Video codes run without gaps from 32 to 40, with FrameStat the highest.
	 */
	public class Video {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Open			= 32;	// 打开通道请求。
		public static final int Close			= 33;	// 通道关闭通知。
		public static final int Move			= 34;	// 控制求请求。
		public static final int Join			= 35;	// 观察者加入
		public static final int Leave			= 36;	// 观察者离开
		public static final int Camera			= 37;	// 摄像头切换
		public static final int Record			= 38;	// 远端录像
		public static final int Transfer		= 39;	// 数据转发
		public static final int FrameStat		= 40;	// 视频每秒帧统计

	};
	/**
	 * Board codes run from 32 to 38.
	 */
	public class Board {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Open			= 32;	// 打开通道请求。
		public static final int Close			= 33;	// 通道关闭通知。
		public static final int Shape			= 34;	// 协作白板消息。
		public static final int Cursor			= 35;	// 协作白板光标消息。
		public static final int Save			= 36;	// 协作白板保存到sd卡。
		public static final int Load			= 37;	// 协作白板加载文件。
		public static final int Ctrl			= 38;	// 控制协作白板。
	};
	/**
	 * Share codes run from 32 to 36. FileStatus and PeerStatus share the same comment but have
	 * distinct values, 35 and 36.
	 */
	public class Share {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Open			= 32;	// 启动文件共享。
		public static final int Close			= 33;	// 关闭文件共享。
		public static final int FileInfo		= 34;	// 网络协作文件信息
		public static final int FileStatus		= 35;	// 同步
		public static final int PeerStatus		= 36;	// 同步
	};	
	/**
	 * Table codes run from 32 to 39. SyncTab at 33 is separate from the shared Sync at 0.
	 */
	public class Table {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Init			= 32;	// 初始化数据表。
		public static final int SyncTab			= 33;	// 同步数据表内容。
		public static final int Index			= 34;	// 同步索引。
		public static final int Insert			= 35;	// 插入记录。
		public static final int Delete			= 36;	// 删除记录。
		public static final int Update			= 37;	// 更新记录。
		public static final int Query			= 38;	// 查询。
		public static final int Report			= 39;	// 报表。
	};	
	/**
	 * Live codes run from 32 to 38, matching Board's range but with different meanings.
	 */
	public class Live {
		public static final int Sync			= 0;	// 同步，无实际意义。
		public static final int Error			= 1;	// 错误。
		public static final int SetOption		= 2;	// 设置参数。
		public static final int Open			= 32;	// 转播打开
		public static final int Close			= 33;	// 转播关闭
		public static final int Ctrl			= 34;	// 转播调整
		public static final int Status			= 35;	// 转播状态
		public static final int Record			= 36;	// 远端录制转播
		public static final int RelayPeer		= 37;	// 转播的二级源
		public static final int FrameStat		= 38;	// 转播帧率统计
	};
};
