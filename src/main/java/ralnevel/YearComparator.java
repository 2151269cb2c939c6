/*
 * Reports year as its order-by key but compares in memory by title alone.
 */
package ralnevel;

import com.prisario.mediaplayer.entity.MediaSet;

public class YearComparator extends TitleComparator
{
  @Override
  public String getOrderBy()
  {
    return "year";
  }

  @Override
  public int compare(MediaSet first, MediaSet second)
  {
    return super.compare(first, second);
  }
}
