/*
 * Pairs a ResolveInfo with a float weight so entries for an ActivityChooserModel can be sorted.
 * Ordering, equality and hashing depend only on weight, so entries with different ResolveInfo but
 * equal weight compare and hash as equal.
 */
package com.garvario.marocclassic;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveWeight
implements Comparable <Object> {

  final ActivityChooserModel model;

  public final ResolveInfo resolveInfo;
  /**
   * Mutable sort key; compareTo, equals and hashCode read only this field.
   */
  public float weight;

  public ResolveWeight(final ActivityChooserModel model,
  final ResolveInfo resolveInfo) {
    this.model = model;
    this.resolveInfo = resolveInfo;
  }

  @Override
  public final int compareTo(final Object obj) {
    final ResolveWeight lhs;

    lhs = ResolveWeight.class.cast(obj);
    // Subtracting this bit pattern from the other's puts larger weights first when weights are
    // non-negative, because their bit patterns order like the values. For example, this 2.0f
    // against 1.0f gives 0x3F800000 minus 0x40000000, which is negative, so 2.0f sorts first.
    return Float.floatToIntBits(lhs.weight) - Float.floatToIntBits(this.weight);
  }

  @Override
  public final int hashCode() {
    final int prime;
    int result;

    prime = 31;
    result = 1;
    result = prime * result + Float.floatToIntBits(weight);

    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    final ResolveWeight other;

    if (this == obj) {

      return true;
    } else if (obj == null) {

      return false;
    } else if (getClass() != obj.getClass()) {

      return false;
    } else {

      other = ResolveWeight.class.cast(obj);
      if (Float.floatToIntBits(weight) !=
      Float.floatToIntBits(other.weight)) {

        return false;
      }
    }
    return true;
  }

  @Override
  public final String toString() {
    final StringBuilder builder;

    builder = new StringBuilder();
    builder.append("[");
    builder.append("resolveInfo:").append(this.resolveInfo.toString());
    // new BigDecimal of the float, widened to double, prints its exact binary value, so 0.1f shows
    // as 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(this.weight));
    builder.append("]");
    return builder.toString();
  }
}
