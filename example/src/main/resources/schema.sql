CREATE TABLE categories (
    id INT PRIMARY KEY,
    name VARCHAR(50) NOT NULL
);
CREATE TABLE items (
    id INT PRIMARY KEY,
    name VARCHAR(50) NOT NULL,
    price DECIMAL(10, 2),
    category_id INT REFERENCES categories(id)
);
INSERT INTO categories (id, name) VALUES (1, 'Tools'), (2, 'Books'), (3, 'Food');
