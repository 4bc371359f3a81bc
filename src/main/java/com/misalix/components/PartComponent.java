package com.misalix.components;

/** 部件组件：按标签挂在实体上的数据，不参与每帧更新。
 * The tag is set once by the subclass and kept through reset, so a pooled part keeps its place.
 */
public abstract class PartComponent extends Component {

	String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public final Subsystem subsystem() {
		return Subsystem.PART;
	}
}
