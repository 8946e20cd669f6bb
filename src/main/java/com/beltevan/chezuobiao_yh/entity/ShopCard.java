/*
 * Plain data holder for one shopping-cart row, with the row id, the owning uid, the goods_id it
 * points to, the count and the creation time. A nested Info object carries the goods' cateid,
 * prices, name, num and img. Both classes only get and set fields. setInfo stores the reference it
 * is given, so the row and any caller keeping that Info share one object.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 购物车的一行和它的商品 */
public class ShopCard {
    private String id;
    private String uid;
    private String goods_id;
    /**
     * count is text; changing a quantity means parsing it, adjusting it and setting the new string
     * back.
     */
    private String count;
    private String createtime;
    /**
     * Stays null until setInfo is called, so readers of getInfo must allow for a row without goods
     * details.
     */
    private Info info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Static nested, so an Info can be built and filled on its own before being attached to a row.
     */
    public static class Info {
        private String cateid;
        private String marketprice;
        private String name;
        private String num;
        private String price;
        private String img;

        public String getCateid() {
            return cateid;
        }

        public void setCateid(String cateid) {
            this.cateid = cateid;
        }

        public String getMarketprice() {
            return marketprice;
        }

        public void setMarketprice(String marketprice) {
            this.marketprice = marketprice;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
