/*
 * A list view that, after drawing its rows, paints white fades over its top and bottom quarter
 * when it holds more than three items and rows lie beyond that edge. dispatchDraw draws the
 * children first and then the fades, so the fades sit on top of the rows. Each fade is made of
 * three bands whose alpha steps from opaque at the edge to transparent inward.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class IGPListView extends ListView 
{

 Paint paint;
 /**
  * Fades are drawn only when the adapter holds more than this many items.
  */
 public static final int MAX_ITEM_DISPLAY = 3;
 
 private static final int GRADIENT_LAYER1 = 0xFFFFFFFF;
 private static final int GRADIENT_LAYER2 = 0xAAFFFFFF;
 private static final int GRADIENT_LAYER3 = 0x66FFFFFF;
 private static final int GRADIENT_LAYER4 = 0x00FFFFFF;
 
 private int m_scrollY = -1; 
 /**
  * Refreshed from the view's size on every draw.
  */
 private int m_listH = 0; 
 private int m_listW = 0; 
 /**
  * Scratch reference to the first or last child, cleared at the end of each draw.
  */
 private View m_item = null;
  
 public IGPListView(Context context) 
 {
  super(context);
    paint = new Paint();
 }

 public IGPListView(Context context, AttributeSet attrs) 
 {
  super(context, attrs);
    paint = new Paint();
 }

 public IGPListView(Context context, AttributeSet attrs, int defStyle) 
 {
  super(context, attrs, defStyle);
    paint = new Paint();
 }
 
 // Draw fading gradients at the top and bottom edges while more items can be scrolled into view
 private void drawEffect(Canvas canvas)
 {
  if (paint == null || canvas == null)
  {
   return;
  }
  
  paint.setColor(Color.WHITE);

  m_listH = getHeight(); 
  m_listW = getWidth(); 

  int count = this.getCount();
  
  boolean bTopEffect = false;
  boolean bBottomEffect = false;
  
  // The top fade shows when there is no first child, the first visible row is not position 0, or
  // that row is scrolled partly above the top.
  if(count > MAX_ITEM_DISPLAY)
  {
   m_item = this.getChildAt(0);
   if (m_item == null || this.getFirstVisiblePosition() != 0 || m_item.getTop() < 0)
   {
       bTopEffect = true;
   }
  
   // The bottom fade shows when there is no last child, the last item is not visible, or the last
   // child extends below the list.
   m_item = this.getChildAt(this.getChildCount()-1);
   if (m_item == null || 
    (this.getLastVisiblePosition() != count-1) || 
    (m_item.getBottom() > m_listH))
   {
       bBottomEffect = true;
   }
  }
  
  // Example: a height of 800 gives 200, so the top bands cover 0–66, 66–100 and 100–200, and the
  // bottom bands mirror them at 734–800, 700–734 and 600–700.
  int effectLayerHeight = m_listH / 4;
  // Start and end share one x, so each gradient varies only vertically and is the same across the
  // width.
  int gradient_x = m_listW / 2;
  
  if (bTopEffect) // Top Layer
  {
   // Layer1: 0xFFFFFFFF to 0xAAFFFFFF
   LinearGradient grad = new LinearGradient(gradient_x, 0, gradient_x, effectLayerHeight/3, 
     GRADIENT_LAYER1, GRADIENT_LAYER2, Shader.TileMode.CLAMP);
      paint.setShader(grad);
      canvas.drawRect(0, 0, m_listW, effectLayerHeight/3, paint);
      
      // Layer2: 0xAAFFFFFF to 0x66FFFFFF
      grad = new LinearGradient(gradient_x, effectLayerHeight/3, gradient_x, effectLayerHeight/2, 
     GRADIENT_LAYER2, GRADIENT_LAYER3, Shader.TileMode.CLAMP);
      paint.setShader(grad);
      canvas.drawRect(0, effectLayerHeight/3, m_listW, effectLayerHeight/2, paint);
      
      // Layer3: 0x66FFFFFF to 0x00FFFFFF
      grad = new LinearGradient(gradient_x, effectLayerHeight/2, gradient_x, effectLayerHeight, 
     GRADIENT_LAYER3, GRADIENT_LAYER4, Shader.TileMode.CLAMP);
      paint.setShader(grad);
      canvas.drawRect(0, effectLayerHeight/2, m_listW, effectLayerHeight, paint);
  }
  
  if (bBottomEffect) // Bottom Layer
  {
   // Layer1: 0xAAFFFFFF to 0xFFFFFFFF
   LinearGradient grad = new LinearGradient(gradient_x, m_listH-(effectLayerHeight/3), gradient_x,  
     m_listH, GRADIENT_LAYER2, GRADIENT_LAYER1, Shader.TileMode.CLAMP);
      paint.setShader(grad);
      canvas.drawRect(0, m_listH-(effectLayerHeight/3), m_listW, m_listH, paint);
      
      // Layer2: 0x66FFFFFF to 0xAAFFFFFF
      grad = new LinearGradient(gradient_x, m_listH-(effectLayerHeight/2), gradient_x, 
     m_listH-(effectLayerHeight/3), GRADIENT_LAYER3, GRADIENT_LAYER2, Shader.TileMode.CLAMP);
      paint.setShader(grad);
      canvas.drawRect(0, m_listH-(effectLayerHeight/2), 
     m_listW, m_listH-(effectLayerHeight/3), paint);
      
      // Layer3: 0x00FFFFFF to 0x66FFFFFF
      grad = new LinearGradient(gradient_x, m_listH-effectLayerHeight, gradient_x, 
     m_listH-(effectLayerHeight/2), GRADIENT_LAYER4, GRADIENT_LAYER3, Shader.TileMode.CLAMP);
      paint.setShader(grad);
      canvas.drawRect(0, m_listH-effectLayerHeight, 
     m_listW, m_listH-(effectLayerHeight/2), paint);
  }
  
  m_item = null;
 }

 // Draw items
 @Override
 protected void dispatchDraw(Canvas canvas)
 {
  // Rows are drawn first so the fades are painted over them.
  super.dispatchDraw(canvas);
  
  drawEffect(canvas);
 }

}
