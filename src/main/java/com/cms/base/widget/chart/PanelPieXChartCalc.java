package com.cms.base.widget.chart;

/**
 * Finds the point on a circle at an angle, in the pie's own measure: degrees clockwise from
 * three o'clock, as Canvas.drawArc takes them (screen y grows downwards).
 */
public class PanelPieXChartCalc {
	private float posX = 0.0f;
	private float posY = 0.0f;

	/** Works out the point at angle degrees on the circle (cirX, cirY, radius); read it back with getPosX and getPosY. */
	public void CalcArcEndPointXY(float cirX, float cirY, float radius, float angle) {
		double radians = Math.toRadians(angle);
		posX = cirX + (float) (radius * Math.cos(radians));
		posY = cirY + (float) (radius * Math.sin(radians));
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}
}
