/*
 * Geometry helpers that fit an image's size into a target rectangle while keeping its aspect
 * ratio. pointScaleCheck computes the fitting scale, and centerRectZoom uses it to place a
 * centered image rectangle. centerRectPF either fits the source into the paper or, for a nonzero
 * edit type, picks a source region.
 */
package com.ixbenix.photoprinter.Common;

import android.graphics.Rect;

public class ImageUtil {

	public static int rectWidth(Rect rec){
		return rec.right - rec.left;
	}
	
	public static int rectHight(Rect rec){
		return rec.bottom - rec.top;
	}
	
	/**
	 * Returns the largest scale at which an imgW by imgH image fits inside rctTarget: it first
	 * fits the longer side, then refits by the other side if that overflows. For 400x300 into
	 * 100x50, fitting width gives 0.25 and height 75, which exceeds 50, so the result is 50/300,
	 * about 0.167. imgW and imgH should be positive.
	 */
	public static double pointScaleCheck(int imgW, int imgH, Rect rctTarget){
		double dbRatio = 1;
		// 가로가 긴사진
		
		if (imgW >= imgH) {

			//출력영역대비 높이가 높아버린다. 가로에 맞춘다
			// 1. 비례율계산
			dbRatio = (double) rectWidth(rctTarget) / (double) imgW;
			double ch = imgH * dbRatio;

			//높이를 넘어서는 경우이다
			if (ch > rectHight(rctTarget)) {
				// 2. 높이에 맞춘다
				dbRatio = (double) rectHight(rctTarget) / (double) imgH;
			}
		}
		
		else {
			//출력영역대비 가로가 길어버린다. 세로에 맞춘다
			// 1. 비례율계산
			dbRatio = (double) rectHight(rctTarget) / (double) imgH;
			double cw = imgW * dbRatio;

			//너비를 넘어서는 경우이다
			if (cw > rectWidth(rctTarget)) {
				// 2. 너비에 맞춘다
				dbRatio = (double) rectWidth(rctTarget) / (double) imgW;
			}
		}
		return dbRatio;
	}
	
	
	
	public static Rect centerRectZoom(Rect rectOut,int srcWidth, int srcHeight){
		
		int i_offset_x = rectOut.left;
		int i_offset_y = rectOut.top;
		
		Rect rectImage = new Rect();
		// rectOut is shifted to the origin in place and is not shifted back, so the caller's Rect
		// is left at (0,0).
		if (i_offset_x != 0 || i_offset_y != 0) {
			rectOut.offset(-i_offset_x, -i_offset_y);
		}
		
		double scale = pointScaleCheck( srcWidth,  srcHeight, rectOut);
		
		// The cast happens before the division by 2. For rectOut (10,20,110,120) and a 200x100
		// source, scale is 0.5, giving (0,25,100,75) before the offset and (10,45,110,95) after.
		rectImage.left = (int) (rectWidth(rectOut) - (srcWidth * scale)) / 2;
		rectImage.top = (int) (rectHight(rectOut) - (srcHeight * scale)) / 2;
		rectImage.right = (int) (rectImage.left + (srcWidth * scale));
		rectImage.bottom = (int) (rectImage.top + (srcHeight * scale));
		
		
		//원래의 위치를 보정한다.
		if (i_offset_x != 0 || i_offset_y != 0) {
			rectImage.offset(i_offset_x, i_offset_y);
		}
		
		return rectImage;
		
	}
	
	
	public static Rect centerRectPF(Rect srcImgRect,Rect dstPaperRect,int edit_type){
		Rect rectImage = new Rect();
		double dwv = 0;
		double dhv = 0;

		int iw = srcImgRect.right - srcImgRect.left;
		int ih = srcImgRect.bottom - srcImgRect.top;
		int cw = dstPaperRect.right - dstPaperRect.left;
		int ch = dstPaperRect.bottom - dstPaperRect.top;

		dwv = cw;
		dhv = ch;

		// Height the source would have at the paper's full width; for 400x300 onto 200x100 this is
		// 150, too tall, so width shrinks to about 133 with height 100.
		double dNewH = (double) ih / (double) iw * (double) dwv;

		// 대상크기보다 새로계산된 사진의 크기가 더 클경우
		if (dNewH > dhv) {
			dwv = dhv / dNewH * dwv;
		} else {
			dhv = dNewH;
		}
		
		// Here the result is a region in source coordinates whose right and bottom hold width and
		// height, not edges. For the same sizes the rate is min(1/3, 1/2), giving 600 by 300 at
		// the source's top-left.
		if (edit_type != 0) {
			
			// 짧은 변끼리, 긴 변끼리의 비율 중 작은 값을 쓴다
			double dMin = (double) Math.min(cw, ch) / Math.min(iw, ih);
			double dMax = (double) Math.max(cw, ch) / Math.max(iw, ih);

			double dbRate = 1;
			if (dMin < dMax) {
				dbRate = dMin;
			} else {
				dbRate = dMax;
			}

			dwv = cw / dbRate;
			dhv = ch / dbRate;

			rectImage.left = srcImgRect.left + Math.max(0, (iw - (int) dwv) / 2);
			rectImage.top = srcImgRect.top + Math.max(0, (ih - (int) dhv) / 2);
			rectImage.right = (int) dwv;
			rectImage.bottom = (int) dhv;

			return rectImage;
		}

		//화면 전체맞추기
		rectImage.left = dstPaperRect.left + Math.max(0, (cw - (int) dwv) / 2);
		rectImage.top = dstPaperRect.top + Math.max(0, (ch - (int) dhv) / 2);
		rectImage.right = rectImage.left + (int) dwv;
		rectImage.bottom = rectImage.top + (int) dhv;
		return rectImage;
	}
}
