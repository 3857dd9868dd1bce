/*
 * Binds a list of AlarmEntity records to alarm rows. Each row shows the license plate, a readable
 * alarm name, an optional description and a formatted time, coloured green when the alarm is
 * handled and red otherwise. getView inflates or reuses a row, caches its child views in a
 * ViewHolder, then fills them from the entity at that position, calling getAlarmType to turn the
 * numeric alarm code into text. One click listener from the caller goes on every row's ignore
 * button. Each button carries a tag map of position and type so that listener can tell which row
 * it was pressed in.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Backing list, held by reference. getCount treats null as empty, but getView and getAlarmType
	 * index it directly, so a row is only bound once the list is set.
	 */
	private List<AlarmEntity> mAdapterlist;

	/**
	 * Shared by the ignore buttons of all rows; it can tell rows apart only through the tag map
	 * set in getView.
	 */
	private View.OnClickListener mOnClickListener;

	/**
	 * Opaque label copied into every button's tag map under the key "type"; this class does
	 * nothing else with it.
	 */
	private String type;

	private static final String TAG = "AlarmListAdapter";

	/**
	 * Caches the child views looked up once per inflated row. It is stored as the row's tag so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView almIcon;
		public TextView deviceId;
		
		public TextView typeTitle;
		public TextView alarmtype;
		
		public TextView timeTitle;
		public TextView almTime;
		
		public Button almIgnore;
		
		private TextView mAlarmDesc;
		private TextView mDescTitle;
	}

	public AlarmListAdapter(Context ctx, List<AlarmEntity> list, String type,
			View.OnClickListener onClickListener) {
		context = ctx;

		mAdapterlist = list;

		this.type = type;

		mOnClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return mAdapterlist == null ? 0 : mAdapterlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogManager.v(TAG, mAdapterlist.size() + "");
		ViewHolder holder;
		LogManager.v(TAG, "[getView]position =" + position);
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// holder built. Otherwise the holder saved in the row's tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alarm_list_item, null);
			holder = new ViewHolder();
			holder.almIcon = (ImageView) convertView
					.findViewById(R.id.alm_list_icon);
			holder.deviceId = (TextView) convertView
					.findViewById(R.id.alm_list_deviceid_item_tv);
			
			holder.typeTitle = (TextView) convertView
					.findViewById(R.id.alm_list_item_alt_type_tv_title);
			holder.alarmtype = (TextView) convertView
					.findViewById(R.id.alm_list_alarmtype_item_tv);
			
			holder.timeTitle = (TextView) convertView
					.findViewById(R.id.alm_list_item_alt_time_tv_title);
			holder.almTime = (TextView) convertView
					.findViewById(R.id.alm_list_alt_time_item_tv);
			holder.almIgnore = (Button) convertView
					.findViewById(R.id.alm_ignore);
			
			holder.mAlarmDesc = (TextView) convertView.findViewById(R.id.alm_list_alarmtype_item_detail);
			holder.mDescTitle = (TextView) convertView.findViewById(R.id.alm_list_alarmtype_item_detail_title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call because a recycled row still shows the previous row's
		// values until they are overwritten.
		holder.deviceId.setText(mAdapterlist.get(position).getLicensePlate());
		holder.alarmtype.setText(getAlarmType(position));
		/* 
		 * 对报警信息显示做判断.
		 * */
		String alarmDesc = mAdapterlist.get(position).getOSIAlarmInfo().alarmInfo;
		// A null description is replaced with an empty string so setText always clears text left
		// over from a recycled row.
		if (alarmDesc == null || "".equals(alarmDesc)) {
			// 若获取到的报警描述为空,则直接返回空字符串,不为空时则返回报警介绍.
			alarmDesc = "";
		} 
			
		holder.mAlarmDesc.setText(alarmDesc);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		// timeInfo is in seconds. Multiplying by 1000L turns it into milliseconds using long
		// arithmetic, so 60 becomes 60000 ms, formatted in the device's default time zone.
		String alarmTime = simpleDate.format(new Date(mAdapterlist.get(position).getOSIAlarmInfo().timeInfo*1000L));
		holder.almTime.setText(alarmTime);
		holder.almIgnore.setOnClickListener(mOnClickListener);
		// Handled alarms get a green icon and green text and hide the ignore button. Unhandled
		// ones get red and show it. Both branches set the same views so a recycled row never keeps
		// the other state's colours.
		if (mAdapterlist.get(position).isHandle()) {
			holder.almIcon.setImageResource(R.drawable.alarm_list_status_green_icon);
			holder.typeTitle.setTextColor(context.getResources().getColor(R.color.text_green_color));
			holder.alarmtype.setTextColor(context.getResources().getColor(R.color.text_green_color));
			holder.timeTitle.setTextColor(context.getResources().getColor(R.color.text_green_color));
			holder.mAlarmDesc.setTextColor(context.getResources().getColor(R.color.text_green_color));
			holder.mDescTitle.setTextColor(context.getResources().getColor(R.color.text_green_color));
			holder.almTime.setTextColor(context.getResources().getColor(R.color.text_green_color));
			holder.almIgnore.setVisibility(View.GONE);
		} else {
			holder.almIcon.setImageResource(R.drawable.alarm_list_status_red_icon);
			holder.typeTitle.setTextColor(context.getResources().getColor(R.color.text_red_color));
			holder.alarmtype.setTextColor(context.getResources().getColor(R.color.text_red_color));
			holder.timeTitle.setTextColor(context.getResources().getColor(R.color.text_red_color));
			holder.almTime.setTextColor(context.getResources().getColor(R.color.text_red_color));
			holder.mAlarmDesc.setTextColor(context.getResources().getColor(R.color.text_red_color));
			holder.mDescTitle.setTextColor(context.getResources().getColor(R.color.text_red_color));
			holder.almIgnore.setVisibility(View.VISIBLE);
		}

		// 为每个item中的button设置自定义数据
		Map<String, Object> tagMap = new HashMap<String, Object>();
		// The map is rebuilt on every bind because a recycled button may now stand for a different
		// position.
		tagMap.put("position", position);
		tagMap.put("type", type);
		holder.almIgnore.setTag(tagMap);

		return convertView;
	}

	/**
	 * Returns the display name for the alarm code at index. Most codes map straight to a fixed
	 * string resource and ignore the entity's own names. Codes 0x05 to 0x0c are user-defined slots
	 * that prefer the entity's name, then its short name, then a numbered fallback. Any code
	 * without a case falls back to the plain user-defined string.
	 */
	public String getAlarmType(int index) {
		int alarm = mAdapterlist.get(index).getOSIAlarmInfo().alarmType;
		
		// Starting value used only by the 0x05 to 0x0c branch; every other case overwrites it.
		String alarmType=mAdapterlist.get(index).getOSIAlarmInfo().alarmName.name;
		
		String alarmShort=mAdapterlist.get(index).getOSIAlarmInfo().alarmName.shortname;
		
		switch (alarm) {
		case 0x00:
			alarmType = context.getResources().getString(R.string.no_alarm);
			break;
		case 0x01:
			alarmType = context.getResources().getString(R.string.video_loss);	//视频丢失/无信号
			break;
		case 0x02:
			alarmType = context.getResources().getString(R.string.motion_alarm); //动态检测
			break;
		case 0x03:
			alarmType = context.getResources().getString(R.string.cover_alarm); //视频遮挡
			break;
		case 0x04:
			alarmType = context.getResources().getString(R.string.hdd_error); //硬盘错误
			break;
		case 0x05:
		case 0x06:
		case 0x07:
		case 0x08:
		case 0x09:
		case 0x0a:
		case 0x0b:
		case 0x0c:
			{
				// A non-empty name is kept as is. A null or empty name falls through to the short
				// name, then to the numbered label.
				if(alarmType!=null&&!alarmType.equalsIgnoreCase(""))
				{
					// 已有报警名称, 直接使用
				}
				else if(alarmShort!=null&&!alarmShort.equalsIgnoreCase(""))
				{
					alarmType=alarmShort;
				}
				else {
					// Numbers the slot from 1: code 0x05 gives suffix 1 and 0x0c gives suffix 8.
					alarmType = context.getResources().getString(R.string.userdefined_alarm)+(alarm-0x04);	//自定义报警
				}
				
			}
			break;
		case 0x0d:
			alarmType = context.getResources().getString(R.string.urgent);	//紧急报警
			break;
		case 0x0e:
			alarmType = context.getResources().getString(R.string.low_speed); //低速报警
			break;
		case 0x0f:
			alarmType = context.getResources().getString(R.string.high_speed); //高速报警
			break;
		case 0x10:
			alarmType = context.getResources().getString(R.string.low_voltage);		//GPS-欠压报警
			break;
		case 0x11:
			alarmType = context.getResources().getString(R.string.accelerate);
			break;
		case 0x12:
			alarmType = context.getResources().getString(R.string.fence);	//越界
			break;
		case 0x13:
			alarmType = context.getResources().getString(R.string.power_down);	//黑匣子-掉电报警
			break;
		case 0x14:
			alarmType = context.getResources().getString(R.string.shutdown);	//关机
			break;
		case 0x15:
			alarmType = context.getResources().getString(R.string.ultra_turn); //急转弯
			break;
		case 0x16:
			alarmType = context.getResources().getString(R.string.idle_too_long); //怠速时间过长
			break;
		case 0x17:
			alarmType = context.getResources().getString(R.string.brake); //刹车
			break;
		case 0x18:
			alarmType = context.getResources().getString(R.string.accelerate); //加速
			break;
		case 0x19:
			alarmType = context.getResources().getString(R.string.overspeed); //超速
			break;
		case 0x1a:
			alarmType = context.getResources().getString(R.string.turn); //转弯
			break;
		case 0x1b:
			alarmType = context.getResources().getString(R.string.slide); //滑行
			break;
		case 0x1c:
			alarmType = context.getResources().getString(R.string.flameout); //熄火报警
			break;
			
		// Codes jump from 0x1c to 0x12c (300 decimal). Any value in between has no case and takes
		// the default label.
		case 0x12c:
			alarmType = context.getResources().getString(R.string.drive);	//行驶
			break;
		case 0x12d:
			alarmType = context.getResources().getString(R.string.park); //临时停车
			break;
		case 0x12e:
			alarmType = context.getResources().getString(R.string.monitor); //驻车监控
			break;
		case 0x12f:
			alarmType = context.getResources().getString(R.string.lateral_line_run); //侧偏行驶
			break;
		case 0x130:
			alarmType = context.getResources().getString(R.string.man_made_emergencies); //人为紧急情况：红返黄
			break;
		case 0x131:
			alarmType = context.getResources().getString(R.string.shunt); //调车：定点、推进
			break;
		case 0x132:
			alarmType = context.getResources().getString(R.string.passing_phase_point); //过相点
			break;
		case 0x133:
			alarmType = context.getResources().getString(R.string.special_area); //特殊区间：风压低、压区
			break;
		case 0x134:
			alarmType = context.getResources().getString(R.string.red_yellow_signal); //红黄信号、出发绿灯
			break;
		case 0x135:
			alarmType = context.getResources().getString(R.string.wind_low_pressure); //风压力低
			break;
		case 0x136:
			alarmType = context.getResources().getString(R.string.monitor_unlock); //车位未锁
			break;
		case 0x137:
			alarmType = context.getResources().getString(R.string.heir_handover); //列车完整、中继切换
			break;
		case 0x138:
			alarmType = context.getResources().getString(R.string.yellow_signal); //黄色信号添乘灯
			break;
		case 0x139:
			alarmType = context.getResources().getString(R.string.decompression_brake); //减压制动
			break;
		default:
			// Unlisted codes get the user-defined label with no number appended.
			alarmType = context.getResources().getString(R.string.userdefined_alarm);
			break;	
		}
		return alarmType;
	}
}
