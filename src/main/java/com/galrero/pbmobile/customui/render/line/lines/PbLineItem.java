/*
 * Holds the shared state and behaviour of a chart drawing: its type code, pen and setting, anchor
 * points, the edge segments built for hit testing, and a bit set for the selected, locked and
 * hidden flags. Subclasses supply getTotalSteps and createPathFromControlPoints, which fill the
 * Android paths and can rebuild edges through clearSegments and addEdgeSegment. isInRegion then
 * measures a touch against those edges or against an overridden isInsideArea. currentControlIndex
 * tracks the point being edited across addControlPoint, findSelectedPoint, replaceControlPoint and
 * removeSelectedPoint. createNewLine maps type codes to subclasses and backs both clone and
 * parseJson, while toJSON and parseJson convert to and from the stored JSON form.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.PointF;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.Distance;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbLineType;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 基本线类
 * 其他线类的基类
 */
public class PbLineItem implements Cloneable {
    //是否选中：不影响画图，仅用来触发画不画控制点。
    //可选属性：是否锁定(不可删除/移动等操作，可以改变颜色等属性)，是否隐藏(不显示)。
    public int lineType;
    /**
     * Labels attached to the drawing; this class only empties them, through clearStrings, and
     * tolerates null.
     */
    public ArrayList<PbLineRefText> refStrings;
    public Pen paintAttrs;
    /**
     * 控制点。
     * <p>
     * 一般作为位置、大小等的依据
     */
    public LinkedList<PbPoint> controlPoints;
    /**
     * Index into controlPoints of the point being edited, with -1 meaning none; setSelected(false)
     * and removeSelectedPoint reset it to -1.
     */
    public int currentControlIndex = -1;
    /**
     * 画线的线段，如果是封闭区域，则其中包括闭合线段
     * 可以为空
     */
    public LinkedList<PbSegment> edges;
    /**
     * 运行状态：选择(0x1)、锁定(0x100)、隐藏(0x200)
     */
    public int state = 0;
    /**
     * 画图相关配置
     */
    public Setting setting;

    /**
     * 品种标记
     */
    public int marketId;
    public String contractId;
    public String extCode;

    /**
     * Private, so construction goes through PbLineItem(int); it makes controlPoints start as an
     * empty list, which clonePoints and parsePointsJsonArray rely on when they add to it.
     */
    private PbLineItem() {
        currentControlIndex = -1;
        controlPoints = new LinkedList<>();
    }

    /**
     * 创建指定类型的线对象
     * 不会创建画图的控制点
     *
     * @param lineType 线类型
     */
    public PbLineItem(int lineType) {
        this();
        this.lineType = lineType;
        paintAttrs = new Pen(lineType);
        setting = new Setting(lineType);
    }

    /**
     * 是否显示标签
     */
    public boolean isTagShow() {
        if (setting != null) {
            return setting.showTag();
        }
        return false;
    }

    /**
     * 标签是否在左侧
     */
    public boolean isTagShowLeft() {
        if (setting != null) {
            return setting.showTagAtLeft();
        }
        return false;
    }

    /**
     * 获取当前选中的点
     */

    public PbPoint getSelectedPoint() {
        // The bounds check returns null rather than throwing when the index no longer fits the
        // list, e.g. index 3 with only two points.
        if (currentControlIndex == -1 || controlPoints == null || controlPoints.isEmpty()) {
            return null;
        }

        if (currentControlIndex >= 0 && currentControlIndex < controlPoints.size()) {
            return controlPoints.get(currentControlIndex);
        } else {
            return null;
        }
    }

    /**
     * 添加需要绘制的边
     *
     * @param sx 起点
     * @param dy 终点
     */
    public void addEdgeSegment(PointF sx, PointF dy) {
        addEdgeSegment(sx.x, sx.y, dy.x, dy.y);
    }

    /**
     * 添加需要绘制的边
     *
     * @param sx 起点x
     * @param sy 起点y
     * @param dx 终点x
     * @param dy 终点y
     */
    public void addEdgeSegment(float sx, float sy, float dx, float dy) {
        // edges is created lazily, so a drawing that never adds segments keeps it null, and
        // minDistanceToEdges treats that as having no edges.
        if (edges == null) {
            edges = new LinkedList<>();
        }
        PbSegment segment = new PbSegment();
        segment.setStart(sx, sy);
        segment.setEnd(dx, dy);
        edges.add(segment);
    }

    protected void clearSegments() {
        if (edges != null) {
            edges.clear();
        }
    }

    protected void clearStrings() {
        if (refStrings != null) {
            refStrings.clear();
        }
    }

    /**
     * 清理有效性判断之前的数据
     */
    public void clearStateBeforeInvalid() {
        // Drops labels and edge segments so a later hit test cannot match geometry from an earlier
        // layout; the list objects themselves are kept and reused.
        clearStrings();
        clearSegments();
    }

    public boolean isSelected() {
        // Bit 0x1 holds selection, while 0x100 and 0x200 below hold locked and hidden; each is set
        // and cleared on its own, e.g. state 0x101 means selected and locked.
        return (state & 0x1) > 0;
    }

    public void setSelected(boolean selected) {
        //取消选中后，取消所有选中的点
        if (!selected) {
            currentControlIndex = -1;
        }
        if (selected) {
            this.state |= 0x1;
        } else {
            this.state &= (~0x1);
        }
    }

    public boolean isLocked() {
        return (state & 0x100) > 0;
    }

    public void setLocked(boolean locked) {
        if (locked) {
            this.state |= 0x100;
        } else {
            this.state &= ~(0x100);
        }
    }

    public boolean isHidden() {
        return (state & 0x200) > 0;
    }

    public void setHidden(boolean hidden) {
        if (hidden) {
            this.state |= 0x200;
        } else {
            this.state &= ~(0x200);
        }
    }

    /**
     * 以两个控制点为区域是否包含点
     * controlPoints.size() == 2
     * 以两点的外接矩形为测试区域
     */
    protected boolean isInRectArea(float x, float y) {
        // The touch tolerance widens the box on every side; left and top are clamped at 0, but
        // right and bottom are not.
        float offset = getPathWidth();
        if (controlPoints == null || controlPoints.size() != 2) {
            return false;
        }
        PbPoint p1 = controlPoints.get(0);
        PbPoint p2 = controlPoints.get(1);
        float left = Math.max(0, Math.min(p1.x, p2.x) - offset);
        float top = Math.max(0, Math.min(p1.y, p2.y) - offset);
        float right = Math.max(p1.x, p2.x) + offset;
        float bottom = Math.max(p1.y, p2.y) + offset;

        //点到两侧边界距离之和不超过边界宽度时，点在边界之间
        float distX = Math.abs(left - x) + Math.abs(right - x);
        float distY = Math.abs(top - y) + Math.abs(bottom - y);

        // For left 10 and right 30, x = 20 gives 10 + 10 = 20, which is within the width of 20,
        // while x = 35 gives 25 + 5 = 30 and fails; the y test works the same way.
        float ax = Math.abs(right - left);
        float ay = Math.abs(bottom - top);
        return distX <= ax && distY <= ay;
    }

    /**
     * 创建画线对应的路径和文本，此区域不包含控制点信息，因此绘图时需根据标记单独绘制
     *
     * @param limit 限制区域
     */
    public void createPathAndTexts(PbRenderView.PbDrawLimit limit, Path linePath, Path subLinePath, Path controlPointPath, Path areaPath, Path textPath) {
        createPathFromControlPoints(limit, getControlPoints(), linePath, subLinePath, controlPointPath, areaPath, textPath);
    }

    /**
     * 控制点数量是否达到总步数
     *
     * @return 返回是否完整
     */
    public boolean isControlPointsEnough() {
        // This is exact equality, so a three-step line holding two points is still being drawn;
        // with the base value of zero, an item counts as complete only when it has no points.
        return controlPoints.size() == getTotalSteps();
    }

    public int getTextPadding() {
        // 4 dp, converted to pixels for the current screen density.
        return PbViewTools.dip2px(4);
    }
    /**
     * 添加一个控制点
     */
    public void addControlPoint(PbPoint pbPoint) {
        if(pbPoint == null) return;
        if (controlPoints == null) {
            controlPoints = new LinkedList<>();
        }
        controlPoints.add(pbPoint);
        // indexOf finds the first element equal to pbPoint, which is the new point unless an
        // earlier point compares equal under PbPoint's equals.
        currentControlIndex = controlPoints.indexOf(pbPoint);
    }

    /**
     * 移除选中的点
     */
    public void removeSelectedPoint() {
        if (controlPoints != null && currentControlIndex >= 0
                && currentControlIndex < controlPoints.size()) {
            controlPoints.remove(currentControlIndex);
        }
        // The index is reset even when nothing was removed, so after this call no point is
        // selected.
        currentControlIndex = -1;
    }

    public void replaceControlPoint(PbPoint pbPoint, int index) {
        if(pbPoint == null) return;
        if (controlPoints == null) {
            controlPoints = new LinkedList<>();
        }
        // An out-of-range index is ignored and leaves both the list and currentControlIndex
        // unchanged; a valid index also becomes the selected point.
        if (index >= 0 && index < controlPoints.size()) {
            PbPoint p = controlPoints.set(index, pbPoint);
            PbLog.d(PbDrawingView.TAG + "_span", "new  point:" + pbPoint.toString());
            PbLog.d(PbDrawingView.TAG + "_span", "replace old point:" + p.toString());
            currentControlIndex = index;
        }
    }

    /**
     * 返回选中的位置。
     *
     * @param touchPoint 坐标
     * @return 选中点的索引，未选中返回-1
     */
    public int findSelectedPoint(PointF touchPoint) {
        if (controlPoints == null) {
            return -1;
        }
        // The first point in list order within the point touch width wins, so overlapping points
        // resolve to the earlier one; a miss returns -1 but leaves currentControlIndex as it was.
        float selectWidth = getPointWidth();
        for (PbPoint pbPoint : controlPoints) {
            float distance = Distance.distance(touchPoint, pbPoint);
            if (distance <= selectWidth) {
                currentControlIndex = controlPoints.indexOf(pbPoint);
                return currentControlIndex;
            }
        }
        return -1;
    }

    public LinkedList<PbPoint> getControlPoints() {
        return controlPoints;
    }

    /**
     * Maps the numeric type code to a subclass instance, e.g. 7 yields PbParallelLine, whose
     * constructor passes 7 back to PbLineItem(int).
     */
    public static PbLineItem createNewLine(int lineShap) {
        if (lineShap == 1) {//单根直线
            return new PbNormalLine();
        } else if (lineShap == 2) {//半直线
            return new PbHalfLine();
        } else if (lineShap == 4) {//平行于X轴的线
            return new PbHorizontalLine();
        } else if (lineShap == 8) {//平行于y轴的线
            return new PbVerticalLine();
        } else if (lineShap == 3) {//线段
            return new PbSegmentLine();
        } else if (lineShap == 10) {//矩形
            return new PbRectLine();
        } else if (lineShap == 5) {//多边形
            return new PbPolyLine();
        } else if (lineShap == 7) {//平行线
            return new PbParallelLine();
        } else if (lineShap == 11) {//黄金分割线
            return new PbGoldenLine();
        } else if (lineShap == 6) {//二重平行线
            return new PbChannelLine();
        } else if (lineShap == 13) {//等波浪线
            return new PbWaveLine();
        } else if (lineShap == 15) {//斐波拉切弧线
            return new PbFibonacciLine();
        } else if (lineShap == 14) {//等周期线
            return new PbEqualCycleLine();
        } else if (lineShap == 12) {//百分比线
            return new PbPercentLine();
        }
        // An unknown code shows a toast and falls back to a PbNormalLine instead of returning
        // null, so callers always receive an instance.
        PbToastUtils.showToast("未知画线类型:" + lineShap);
        return new PbNormalLine();
    }

    public void clonePoints(PbLineItem newLine) {
        if (newLine == null || controlPoints == null) return;
        // Clears the target's list in place, so newLine.controlPoints must already exist; each
        // point is copied through its own clone method.
        newLine.controlPoints.clear();
        for (PbPoint point : controlPoints) {
            newLine.controlPoints.add(point.clone());
        }
    }

    /**
     * 复制，包括点位置。
     */
    @Override
    public PbLineItem clone() {
        // The copy is built through createNewLine, so its class is whatever subclass that factory
        // maps the type code to.
        PbLineItem newLine = createNewLine(lineType);
        newLine.lineType = lineType;
        newLine.state = state;
        newLine.marketId = marketId;
        newLine.contractId = contractId;
        newLine.extCode = extCode;

        // When the source is not selected, this call resets currentControlIndex to -1, which is
        // why the index is copied only after it.
        newLine.setSelected(isSelected());
        // A null or empty source list leaves the copy with the empty list its constructor created.
        if (controlPoints != null && !controlPoints.isEmpty()) {
            newLine.controlPoints = new LinkedList<PbPoint>();
            for (PbPoint point : controlPoints) {
                newLine.controlPoints.add(point.clone());
            }
        }
        newLine.currentControlIndex = currentControlIndex;
        // paintAttrs and setting are dereferenced without checks, so cloning a line whose pen or
        // setting is null throws NullPointerException; edges and refStrings are not copied.
        newLine.paintAttrs = paintAttrs.clone();
        newLine.setting = setting.clone();

        return newLine;
    }


    @Override
    public String toString() {
        return "PbLineItem{" +
                " marketId:" + marketId +
                " extCode:" + extCode +
                " contractId:" + contractId +
                ", lineType:" + PbLineType.chinaNameArray.get(lineType) +
                ", refStrings=" + refStrings +
                ", paintAttrs=" + paintAttrs +
                ", lineShape=" + lineType +
                ", controlPoints=" + controlPoints.toString() +
                ", currentControlIndex=" + currentControlIndex +
                ", edges=" + edges +
                ", state=" + state +
                ", setting=" + setting.toString() +
                '}';
    }

    /**
     * 描述 : 生成要保存的线段的JSON格式数据。
     */
    public JSONObject toJSON() {
        // Drawing data is nested under EntImpl, while State, both type names and the step count
        // sit at the top level; parseJson reads back Type, State and, from EntImpl, ParamSet,
        // anchorList, Text and Scale.
        JSONObject json = new JSONObject();
        JSONObject entImpl = new JSONObject();
        entImpl.put("Indefinite", false);
        entImpl.put("ParamSet", paintAttrs.getPenAttrJson());
        entImpl.put("anchorList", getPointsJsonArray());
        entImpl.put("nTotalSteps", getTotalSteps());

        //保存画线的相关配置
        if (setting != null) {
            // Text and Scale are written only when the setting yields them, so an absent key means
            // nothing was saved for it.
            if (setting.getTextJSON() != null) {
                entImpl.put("Text", setting.getTextJSON());
            }

            JSONArray jsonArray = setting.getRatioJsonArray();
            if (jsonArray != null) {
                entImpl.put("Scale", jsonArray);
            }
        }


        json.put("EntImpl", entImpl);
        json.put("State", state);
        json.put("Type_Name", PbLineType.chinaNameArray.get(lineType));
        json.put("Type", PbLineType.typeNameArray.get(lineType));
        json.put("TotalSteps", getTotalSteps());

        return json;
    }

    public static PbLineItem parseJson(JSONObject penJson, int cycle) {


        String typeName = penJson.getAsString("Type");
        // The Type string is mapped back to the numeric code through the reverse name table before
        // the subclass is chosen.
        int type = PbLineType.reverseNameTypeArray.get(typeName);


        PbLineItem newLine = PbLineItem.createNewLine(type);
        // The cast requires State to be stored as an Integer; it restores the selected, locked and
        // hidden bits exactly as they were saved.
        newLine.state = (int) penJson.get("State");

        JSONObject entImpl = (JSONObject) penJson.get("EntImpl");
        JSONArray paramSet = (JSONArray) entImpl.get("ParamSet");//属于Pen的部分
        newLine.paintAttrs.parsePenAttrJson(paramSet);
        JSONArray anchorList = (JSONArray) entImpl.get("anchorList");//属于Point的部分

        // cycle is not stored in the JSON, so the caller supplies it and every loaded point
        // receives the same value.
        newLine.parsePointsJsonArray(anchorList, cycle);
        if (newLine.setting != null) {
            newLine.setting.parseTextJSON((JSONObject) entImpl.get("Text"));
            newLine.setting.parseRatioJsonArray((JSONArray) entImpl.get("Scale"));
        }
        return newLine;
    }

    public JSONArray getPointsJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // Each point keeps only its date, time and price; its screen x and y are not saved.
        for (PbPoint point : controlPoints) {
            JSONObject obj = new JSONObject();
            obj.put("Date", point.date);
            obj.put("Time", point.time);
            obj.put("Price", point.price);
            jsonArray.add(obj);
        }
        return jsonArray;
    }

    public void parsePointsJsonArray(JSONArray json, int cycle) {
        // Points are appended to the existing list without clearing it, and null entries are
        // skipped; Date, Time and Price must be Integer values for the casts.
        if (json == null || json.isEmpty()) return;
        for (JSONObject ptJson : (Iterable<JSONObject>) (Iterable) json) {
            if (ptJson == null) continue;
            PbPoint pbPoint = new PbPoint();
            pbPoint.date = (int) ptJson.get("Date");
            pbPoint.time = (int) ptJson.get("Time");
            pbPoint.price = (int) ptJson.get("Price");
            pbPoint.cycle = cycle;
            controlPoints.add(pbPoint);
        }
    }

    public boolean isInRegion(PointF pointF) {
        return isInRegion(pointF.x, pointF.y);
    }

    /**
     * 是否在画线所在的区域。
     * <p>
     * 默认如果在线段附近和路径内部，即返回true。
     * <p>
     * 如果有特殊需要，可以重写此方法
     */
    public boolean isInRegion(float x, float y) {
        return isCloseOrInArea(x, y);
    }

    /**
     * 点是否在封闭区域内，默认返回false，
     * <p>
     * 如果有封闭区域，则重写这个方法
     */
    protected boolean isInsideArea(float x, float y) {
        return false;
    }

    /**
     * 根据控制点生成路径
     *
     * @param limit             限制区域
     * @param controlPoints     控制点
     * @param mLinePath         线路径，一般此线矩形区域内的
     * @param mSubLinePath      分线路径，一般为范围外的
     * @param mControlPointPath 控制点路径
     * @param mAreaPath         区域路径，一般为封闭区域
     * @param mTextPath         显示文本路径
     */
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {

    }


    public int getTotalSteps() {
        return 0;
    }

    public boolean isDrawControlPoints() {
        return true;
    }

    protected boolean isCloseOrInArea(float x, float y) {
        // The inside test runs first, then distance to the edges; with the base isInsideArea
        // returning false, only edge distance counts.
        return isInsideArea(x, y) || isCloseWithEdge(x, y);
    }

    /**
     * 和线接近。
     */
    protected boolean isCloseWithEdge(float x, float y) {
        // A touch counts when its distance to the nearest edge is at most the touch range width,
        // e.g. a touch 10 px away matches a width of 12.
        float minDistance = minDistanceToEdges(x, y);
        if (minDistance <= getPathWidth()) {
            return true;
        }
        return false;
    }

    public float getMinDistanceOfEdges(PointF pointF) {
        return minDistanceToEdges(pointF.x, pointF.y);
    }

    private float minDistanceToEdges(float x, float y) {
        float minDistance = Float.MAX_VALUE;
        // With no edges the result is Float.MAX_VALUE, which no touch width reaches, so a line
        // without built segments is never hit by distance.
        if (edges == null || edges.isEmpty()) {
            return Float.MAX_VALUE;
        }
        for (PbSegment segment : edges) {
            minDistance = Math.min(minDistance, Distance.pointToLine(x, y, segment));
        }
        return minDistance;
    }

    public float getPathWidth() {
        return PbLineConstants.getTouchRangeWidth();
    }

    public float getPointWidth() {
        return PbLineConstants.getPointTouchRangeWidth();
    }
}
